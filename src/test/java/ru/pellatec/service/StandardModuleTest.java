package ru.pellatec.service;

import static org.junit.Assert.assertEquals;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

public class StandardModuleTest {

    @Test
    public void readsBothFilesWithPoolDefaults() throws Exception {
        BasicDataSource dataSource = (BasicDataSource) StandardModule.buildDatasource(StandardModule.buildConfiguration("conf", "global.conf.js", "service", "1.0"));
        assertEquals(20, dataSource.getMaxActive());
        assertEquals(2000, dataSource.getMaxWait());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesBlankApplicationName() {
        StandardModule.buildConfiguration("conf", "global.conf.js", " ", "1.0");
    }

}
