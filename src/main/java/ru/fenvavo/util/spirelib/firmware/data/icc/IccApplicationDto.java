/*
 * Carries the chip application list and the partial-match flag: Builder collects the values, and
 * build passes the builder to the private constructor, which copies both fields once.
 */
package ru.fenvavo.util.spirelib.firmware.data.icc;

import java.util.List;

import ru.fenvavo.util.spirelib.firmware.data.BaseDto;

/**
 * Chip applications written to iccapp.cfg.
 */
public class IccApplicationDto extends BaseDto {

    /**
     * Holds the very list given to the builder, so later changes to that list stay visible here.
     */
    private final List<IccApplicationIdentifier> list;
    private final boolean partialMatch;

    private IccApplicationDto(Builder builder) {
        list = builder.list;
        partialMatch = builder.partialMatch;
    }

    public List<IccApplicationIdentifier> getList() {
        return list;
    }

    public boolean isPartialMatch() {
        return partialMatch;
    }

    public static final class Builder {
        private List<IccApplicationIdentifier> list;
        private boolean partialMatch = true;

        public Builder list(List<IccApplicationIdentifier> list) {
            this.list = list;
            return this;
        }

        public IccApplicationDto build() {
            return new IccApplicationDto(this);
        }
    }
}
