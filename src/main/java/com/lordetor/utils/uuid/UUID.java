/*
 * Abstract identifier that subclasses render as text or write into an Appendable, with or without
 * group separators; the static factories hand creation to UUIDGen, or to GUIDGen with a flag for
 * plain or secure output.
 */
package com.lordetor.utils.uuid;

import com.lordetor.utils.uuid.eaio.UUIDGen;
import com.lordetor.utils.uuid.guid.GUIDGen;

public abstract class UUID implements Comparable<UUID>
{
    public abstract String toString(boolean separate_group);

    public abstract Appendable toAppender(Appendable appender, boolean separate_group) throws Exception;
    
    public static UUID newUUID()
    {
        return UUIDGen.newUUID();
    }
    
    public static UUID newGUID() throws Exception
    {
        return GUIDGen.newGUID(false);        
    }
    
    public static UUID newSecureGUID() throws Exception
    {
        return GUIDGen.newGUID(true);        
    }

}
