/*
 * Declares one check that answers whether a value of type T passes.
 */
package ru.fenvavo.utils.network.validation;

public interface Validator<T> {

    boolean validate(T value);
}
