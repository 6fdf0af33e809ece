/*
 * Returns the value of the JsonPath annotation declared on a Mappable's class.
 */
package ru.fenvavo.utils.network.serialization;

import ru.fenvavo.utils.network.Mappable;

public class JsonPathCalculator {

    public <T extends Mappable> String getJsonPath(T mappable) {
        final String result;

        // The annotation is looked up on the runtime class of the argument, not on the declared
        // type T.
        Class<? extends Mappable> clazz = mappable.getClass();
        JsonPath annotation = clazz.getAnnotation(JsonPath.class);

        result = annotation.value();

        return result;
    }

}
