/*
 * Contract for mapping one source object, or a list of them, to a target type.
 */
package com.renmelio.acquiring.network.temp;

import java.util.List;

public interface Converter<S,T,R extends List> {
    public T convert (S source);

    public R convert (List<S> source);
}
