/*
 * Builds the configuration for application "service" version "1.0" from the conf directory and
 * turns it into a commons-dbcp pool. The test checks the pool's limits of 20 active connections
 * and a 2000 ms wait. It also checks that firing the shutdown hub closes the pool, and that a
 * blank application name is refused.
 */
package ru.pellatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.tapestry5.ioc.internal.services.RegistryShutdownHubImpl;
import org.junit.Test;

public class StandardModuleTest {

    @Test
    public void readsBothFilesWithPoolDefaults() throws Exception {
        RegistryShutdownHubImpl shutdownHub = new RegistryShutdownHubImpl(null);
        BasicDataSource dataSource = (BasicDataSource) StandardModule.buildDatasource(StandardModule.buildConfiguration("conf", "global.conf.js", "service", "1.0"), shutdownHub);
        assertEquals(20, dataSource.getMaxActive());
        assertEquals(2000, dataSource.getMaxWait());
        shutdownHub.fireRegistryDidShutdown();
        // This passes only if building the data source tied its closing to this hub.
        assertTrue(dataSource.isClosed());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesBlankApplicationName() {
        // A single space counts as blank, not only the empty string.
        StandardModule.buildConfiguration("conf", "global.conf.js", " ", "1.0");
    }

}
