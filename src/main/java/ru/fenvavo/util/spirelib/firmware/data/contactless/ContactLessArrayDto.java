/*
 * Wraps the list of contactless applications in one BaseDto, created through its Builder.
 */
package ru.fenvavo.util.spirelib.firmware.data.contactless;

import java.util.List;

import ru.fenvavo.util.spirelib.firmware.data.BaseDto;

/**
 * Contactless applications written to contactless.cfg.
 */
public class ContactLessArrayDto extends BaseDto {

    /**
     * Held by reference: edits to the list after build show through getArray, and if setArray was
     * never called it is null.
     */
    private final List<ContactLessDto> array;

    private ContactLessArrayDto(Builder builder) {
        array = builder.array;
    }

    public List<ContactLessDto> getArray() {
        return array;
    }

    public static final class Builder {
        private List<ContactLessDto> array;

        public Builder setArray(List<ContactLessDto> array) {
            this.array = array;
            return this;
        }

        public ContactLessArrayDto build() {
            return new ContactLessArrayDto(this);
        }
    }
}
