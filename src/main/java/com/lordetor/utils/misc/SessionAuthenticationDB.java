/*
 * Keeps session names and passwords in an insertion-ordered, synchronized map keyed by name.
 * loadDB fills the map from a file with one name|pass line per entry. If nothing loads, it stores
 * two default entries and writes them back with storeDB. isAuthenticated checks a name and
 * password against the map.
 */
package com.lordetor.utils.misc;

import com.lordetor.utils.debug.DebugUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class SessionAuthenticationDB {
    /**
     * Single calls are locked by the synchronized wrapper; iterating over values needs the
     * explicit synchronized blocks used below.
     */
    private Map<String, AuthenticationItem> authendb = Collections.synchronizedMap(new LinkedHashMap<String, AuthenticationItem>());

    public SessionAuthenticationDB() {
    }
    
    public void loadDB(final String FILENAME) {
        try {
            // Clearing first means a reload replaces the old entries instead of merging with them.
            authendb.clear();

            // read the file
            Scanner scanner = new Scanner(new FileInputStream(FILENAME));
            while (scanner.hasNextLine()) {
                try {
                    String csv = scanner.nextLine();
                    AuthenticationItem item = AuthenticationItem.fromCSVString(csv);
                    // A line that cannot be parsed gives null, and addItem ignores null, so such
                    // lines are skipped without stopping the load.
                    addItem(item);
                } catch (Exception e) {}
            }
            scanner.close();
        }catch(Exception e){
            DebugUtil.printStackTrace(e);
            DebugUtil.show("SessionAuthenticationDB.loadDB("+FILENAME+ "): "+ e);
        }
        // An empty map after a failed open, or after a file with no usable lines, leads to the
        // defaults being written to the same file name.
        if(authendb.isEmpty()) {
            DebugUtil.show("SessionAuthenticationDB.loadDB(): Set default DB");
            setDefaultDB();
            storeDB(FILENAME);
        }
    }
    
    public void addItem(AuthenticationItem item) {
        if (item != null) {
            // A later item with the same name replaces the earlier one but keeps the earlier one's
            // place in the map's order.
            authendb.put(item.getAuthenSessionName(), item);
        }
    }

    public AuthenticationItem getItem(String name) {
        if (name != null) {
            AuthenticationItem item = authendb.get(name);
            // A copy is returned, so changes the caller makes to it do not reach the stored item.
            return item == null ? null : item.clone();
        }
        return null;
    }

    public AuthenticationItem removeItem(String name) {
        // Unlike getItem, this returns the stored instance itself, or null for an unknown name.
        return authendb.remove(name);
    }

    public void showStatus(boolean details) {
        DebugUtil.show("SessionAuthenticationDB:");
        DebugUtil.show("Number of item:" +  authendb.size());

        if(details){
            synchronized (authendb) {
                for (AuthenticationItem item : authendb.values()) {
                    DebugUtil.show(item);
                }
            }
        }
    }

    public boolean isAuthenticated(String sessionName, String pass) {
        AuthenticationItem item = authendb.get(sessionName);
        if (item == null) {
            return false;
        } else if (item.getAuthenSessionPass() != null && !item.getAuthenSessionPass().equals(pass)) {
            return false;
        }
        return true;
    }

    public void setDefaultDB() {
        String sessionName = "LocationFilter";
        String pass = "CHANGE_ME";
        addItem(new AuthenticationItem(sessionName, pass));
        sessionName = "MyZone";
        pass = "CHANGE_ME";
        addItem(new AuthenticationItem(sessionName, pass));
    }
    
    public void storeDB(final String FILENAME){
        // write the file
        try {
            // An empty map writes nothing, so any existing file is left as it is.
            if (authendb == null || authendb.isEmpty()) return;
            // The file is overwritten rather than appended to, with one toCSVString line per item
            // in map order.
            PrintStream stream = new PrintStream(new FileOutputStream(FILENAME));
            
            synchronized (authendb) {
                for(AuthenticationItem ac : authendb.values())
                    stream.println(ac.toCSVString());
            }
            
            stream.close();
        } catch (FileNotFoundException e) {
            DebugUtil.printStackTrace(e);
            System.out.println("SessionAuthenticationDB.storeDB():"+e);
        }
    }
}
