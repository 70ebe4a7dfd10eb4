/*
 * Holds a value and a parent id, with equals and hashCode defined over both fields so instances
 * can serve as keys in hash-based collections.
 */
package com.valtetor.view;

public class ViewInjectInfo {
    public Object value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ViewInjectInfo)) {
            return false;
        }
        ViewInjectInfo that = (ViewInjectInfo) o;
        if (parentId != that.parentId) {
            return false;
        }
        // Two null values count as equal, as long as the parent ids match.
        if (value == null) {
            if (that.value != null) {
                return false;
            }
        }
        else if (!value.equals(that.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For a value whose hash is 5 and parentId 2, the result is 5 × 31 + 2 = 157; a null value
        // contributes 0.
        int result = value == null ? 0 : value.hashCode();
        result = result * 31 + parentId;
        return result;
    }
}
