/*
 * Supplies the list form of Converter by running the single-item convert over each element in
 * order; the returned object is always an ArrayList, whatever R names.
 */
package com.renmelio.acquiring.network.temp;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConverter<S,T,R extends List<T>> implements Converter<S,T,R>{

    @Override
    public R convert(List<S> source){
        List<T> result = new ArrayList<>();
        for(S item:source){
            result.add(convert(item));
        }

        return (R)result;
    }

}
