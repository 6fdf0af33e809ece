/*
 * Maps a catalog element of a workflow. The nm attribute gives its name, and each Item child
 * becomes an Item read from its attributes. Item values stay as the server wrote them, except that
 * isYear is typed as YearLastDigit and departmentNumberLength as an Integer.
 */
package com.renmelio.acquiring.network.response.objects;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Catalog of a server-driven form: its name and the items to choose from.
 */
public class WorkFlowCatalog {

    @Attribute(name = "nm", required = false)
    private String name;

    /**
     * Inline, so Item elements sit directly inside the catalog element with no wrapper. The list
     * stays null when none are present, so callers must check before iterating.
     */
    @ElementList(entry = "Item", inline = true, required = false, empty = false)
    private List<Item> items;

    public String getName() {
        return name;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * One choice of a catalog, read from the attributes of its element.
     */
    public static class Item {

        @Attribute(name = "type", required = false)
        private String type;
        @Attribute(name = "fixnum", required = false)
        private String fixedNumber;
        /**
         * Parsed into YearLastDigit by the serializer's own enum handling; getByCode is not called
         * anywhere in this class.
         */
        @Attribute(name = "isyear", required = false)
        private YearLastDigit isYear;
        /**
         * Boxed, so an absent len_dep_num reads as null rather than 0.
         */
        @Attribute(name = "len_dep_num", required = false)
        private Integer departmentNumberLength;
        @Attribute(name = "mask", required = false)
        private String mask;
        @Attribute(name = "code", required = false)
        private String code;
        @Attribute(name = "nm", required = false)
        private String name;
        @Attribute(name = "addcode", required = false)
        private String addCode;

        public String getType() {
            return type;
        }

        public String getFixedNumber() {
            return fixedNumber;
        }

        public YearLastDigit getIsYear() {
            return isYear;
        }

        public Integer getDepartmentNumberLength() {
            return departmentNumberLength;
        }

        public String getMask() {
            return mask;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getAddCode() {
            return addCode;
        }

        /**
         * Whether the item carries the last digit of the year; "1" means it does.
         */
        public enum YearLastDigit {
            EXISTS("1"),
            NOT_EXISTS("0");

            private final String code;

            YearLastDigit(String code) {
                this.code = code;
            }

            public String getCode() {
                return code;
            }

            /**
             * Any code other than EXISTS's gives NOT_EXISTS.
             */
            public static YearLastDigit getByCode(String code) {
                // Calls equals on the constant's code, so a null argument matches nothing and
                // falls through instead of throwing. For example, getByCode("1") returns EXISTS,
                // while getByCode("0"), getByCode("2") and getByCode(null) all return NOT_EXISTS.
                for (YearLastDigit yearLastDigit : values()) {
                    if (yearLastDigit.getCode().equals(code)) {
                        return yearLastDigit;
                    }
                }
                return NOT_EXISTS;
            }
        }
    }
}
