/*
 * Stores a GameFeatureId array in one VARCHAR column as the ids joined by commas, as a
 * net.sf.hibernate UserType. Reading splits the text and looks each token up through
 * GameFeatureId.getInstance; writing joins the getId values. A null or empty array is written as
 * SQL NULL, and NULL or text with no tokens reads back as null, so an empty array returns as null.
 */
package com.d2.db.core.customtype;

import com.d2.core.client.GameFeatureId;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.StringTokenizer;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.UserType;

public class GameFeatureListUserType implements UserType {
    private static final int[] SQL_TYPES = new int [] {Types.VARCHAR};

    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    public Class returnedClass() {
        return GameFeatureId[].class;
    }

    public boolean equals(Object x, Object y) throws HibernateException {
        if (x == y) {
            return true;
        }
        else if (x == null || y == null) {
            return false;
        }
        else {
            // Arrays.equals compares element by element, so two distinct arrays holding equal ids
            // in the same order are equal.
            return Arrays.equals((Object[])x, (Object[])y);
        }
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws HibernateException, SQLException {
        String listStr = resultSet.getString(names[0]);
        if (!resultSet.wasNull() && listStr != null) {
            // StringTokenizer skips empty pieces and does not trim, so "3,,7" yields the two
            // tokens "3" and "7", and ",," yields none and returns null.
            StringTokenizer tokenizer = new StringTokenizer(listStr, ",");
            int count = tokenizer.countTokens();
            if (count == 0) {
                return null;
            }

            GameFeatureId[] gfids = new GameFeatureId[count];
            for (int i = 0; i < count; i++) {
                String token = tokenizer.nextToken();
                gfids[i] = GameFeatureId.getInstance(token);
            }

            return gfids;
        }
        else {
            return null;
        }
    }

    public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index)
            throws HibernateException, SQLException
    {
        GameFeatureId[] gfids = (GameFeatureId[]) value;
        if (gfids == null || gfids.length == 0) {
            preparedStatement.setNull(index, Types.VARCHAR);
        }
        else {
            // For ids "3" and "7" this builds "3,7", with a comma before every element except the
            // first.
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < gfids.length; i++) {
                if (i > 0) {
                    result.append(",");
                }

                result.append(gfids[i].getId());
            }

            preparedStatement.setString(index, result.toString());
        }
    }

    public Object deepCopy(Object value) throws HibernateException {
        GameFeatureId[] gfids = (GameFeatureId[]) value;
        if (gfids == null) {
            return gfids;
        }

        // Only the array is copied; the copy refers to the same GameFeatureId objects.
        GameFeatureId[] copy = new GameFeatureId[gfids.length];
        System.arraycopy(gfids, 0, copy, 0, gfids.length);

        return copy;
    }

    public boolean isMutable() {
        return true;
    }
}
