/*
 * Wraps a seed string and derives its identifier from the MD5 digest of the seed, hex-encoded once
 * in the constructor and never changed afterwards. Text output comes from toAppender as either the
 * raw value or a dash-grouped form, and toString and compareTo both build on it.
 */
package com.lordetor.utils.uuid.guid;

import com.lordetor.utils.text.HexStringBuilder;
import com.lordetor.utils.uuid.UUID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GUID extends UUID
{
    private final String seed;
    private final String value;
    
    // The value is the hex encoded MD5 digest of the seed.
    public GUID(String seed)
    {
        this.seed = seed;
        MessageDigest md = null;
        try
        {
            md    = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException e)
        {
            System.out.println("Error: " + e);
        }
        md.update(seed.getBytes());
        byte[] array = md.digest();        
        value = new HexStringBuilder().append(array).toString();
    }

    @Override
    public String toString()
    {
        return toString(true);
    }

    public final String getSeed()
    {
        return seed;
    }

    public final String getValue()
    {
        return value;
    }
 
    
    @Override
    public int compareTo(UUID that) {
        // Ordering uses the ungrouped text of both sides, so any UUID subclass compares by the
        // plain string order of its toString(false) result.
        final String t = this.toString(false);
        final String u = that.toString(false);
        return t.compareTo(u);
    }

    @Override
    public String toString(boolean separate_group) {
        // The grouped form is built through toAppender; if that throws, the ungrouped value is
        // returned instead.
        if (!separate_group) return value;
        try
        {
            return toAppender(new StringBuilder(), separate_group).toString();
        }catch (Exception e) {
            return value;
        }
    }

    // With separate_group the value is written in 8-4-4-4-12 groups joined by dashes.
    @Override
    public Appendable toAppender(Appendable appender, boolean separate_group) throws Exception {
        if (!separate_group) 
            appender.append(value);
        else 
        {
            // Substrings at offsets 0, 8, 12, 16 and 20 give groups of 8, 4, 4 and 4 characters
            // plus the rest, and substring throws if value is shorter than 20 characters.
            appender.append(value.substring(0, 8));
            if (separate_group) appender.append("-");
            appender.append(value.substring(8, 12));
            if (separate_group) appender.append("-");
            appender.append(value.substring(12, 16));
            if (separate_group) appender.append("-");
            appender.append(value.substring(16, 20));
            if (separate_group) appender.append("-");
            appender.append(value.substring(20));
        }
        return appender;
     
    }

} // end class
