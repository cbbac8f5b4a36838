/*
 * Adds to the standard module the symbols for this application's name ("service") and version
 * ("1.0"), plus one dispatcher entry. That entry is a StatusService built from the injected
 * DataSource and those two symbols. Its methods answer under the name "status", as in the test's
 * call to /services/status/ping.
 */
package ru.pellatec.service;

import javax.sql.DataSource;

import org.apache.tapestry5.ioc.Configuration;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.ImportModule;
import org.apache.tapestry5.ioc.annotations.Symbol;

import ru.pellatec.JSONServicesDispatcherConfiguration;

@ImportModule(StandardModule.class)
public class ServiceModule {

    /**
     * Tapestry consults system properties before application defaults, so these values apply only
     * when nothing overrides the symbols.
     */
    public static void contributeApplicationDefaults(MappedConfiguration<String,String> configuration){
        configuration.add(StandardModule.APPLICATION_NAME, "service");
        configuration.add(StandardModule.APPLICATION_VERSION, "1.0");
    }

    public static void contributeJSONServicesDispatcher(Configuration<JSONServicesDispatcherConfiguration> configuration, DataSource dataSource,
            @Symbol(StandardModule.APPLICATION_NAME) String name, @Symbol(StandardModule.APPLICATION_VERSION) String version){
        configuration.add(new JSONServicesDispatcherConfiguration("status", new StatusService(dataSource, name, version)));
    }

}
