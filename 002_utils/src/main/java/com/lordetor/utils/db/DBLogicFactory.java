package com.lordetor.utils.db;

public class DBLogicFactory {

    public DBLogicIF createInstance() throws Exception {
        return createInstance(new DBConfig("config/db.properties"));
    }

    public DBLogicIF createInstance(DBConfig config) throws Exception {
        return new DBLogicCmdImpl(config);
    }
}
