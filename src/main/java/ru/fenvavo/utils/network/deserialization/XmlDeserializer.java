/*
 * Maps an XML string onto a Mappable class with Simple XML, building a new Persister on each call
 * from the current strategy and an optional matcher. Subclasses can replace both through the
 * protected setters before deserializing.
 */
package ru.fenvavo.utils.network.deserialization;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.transform.Matcher;

import ru.fenvavo.utils.network.Mappable;

public class XmlDeserializer implements Deserializer {

    /**
     * Starts as AnnotationStrategy; if a subclass sets it to null, configureSerializer replaces it
     * with a TreeStrategy and keeps that.
     */
    private Strategy strategy = new AnnotationStrategy();
    private Matcher matcher;

    /** Setters */
    protected void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    protected void setMatcher(Matcher matcher) {
        this.matcher = matcher;
    }

    /** Deserialization implementation (with SimpleXML) */
    @Override
    public <T extends Mappable> T deserialize(Class<? extends T> dest, String content) throws DeserializationException {
        if (content == null || content.length() == 0) {
            throw new DeserializationException(new IllegalArgumentException("Empty or null response can not be mapped into object properly!"));
        }
        Serializer serializer = configureSerializer();
        try {
            // The false flag reads in non-strict mode, so XML elements and attributes with no
            // mapped field are skipped instead of failing the read.
            return serializer.read(dest, content, false);
        } catch (Exception e) {
            throw new DeserializationException(e);
        }
    }

    private Serializer configureSerializer() {
        if (strategy == null) {
            strategy = new TreeStrategy();
        }
        return matcher == null ? new Persister(strategy) : new Persister(strategy, matcher);
    }

}
