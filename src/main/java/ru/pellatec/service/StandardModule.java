/*
 * Tapestry IoC module methods that define the application's JSON dispatcher, configuration and
 * pooled data source. Environment variables become symbol defaults. Those symbols locate the
 * configuration files, and the built Configuration then supplies the database settings. The data
 * source registers with the registry shutdown hub so that its pool is closed when the registry
 * shuts down.
 */
package ru.pellatec.service;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import name.xibyte.defense.Defense;
import name.xibyte.jsconfiguration.Configuration;
import name.xibyte.jsconfiguration.ConfigurationBuilder;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.ioc.services.RegistryShutdownHub;

import ru.pellatec.JSONServicesDispatcher;
import ru.pellatec.JSONServicesDispatcherConfiguration;

public class StandardModule {

    /**
     * Pool size and wait time in milliseconds, used when the configuration lacks
     * database.maxActive or database.maxWait.
     */
    private static final int DEFAULT_MAX_ACTIVE = 300;
    private static final long DEFAULT_MAX_WAIT = 2000;

    private static final String ENV_JS_CONFIGURATION_HOME = "JS_CONFIGURATION_HOME";
    private static final String ENV_JS_CONFIGURATION_GLOBAL_CONF = "JS_CONFIGURATION_GLOBAL_CONF";

    private static final String JS_CONFIGURATION_HOME = "standard-module-js-home";
    private static final String JS_CONFIGURATION_GLOBAL_CONF = "standard-module-js-global";

    public static final String APPLICATION_VERSION = "standard-module-app-version";
    public static final String APPLICATION_NAME = "standard-module-app-name";

    public static JSONServicesDispatcher buildJSONServicesDispatcher(Collection<JSONServicesDispatcherConfiguration> configuration){
        // Passes the fixed path "/services" together with every
        // JSONServicesDispatcherConfiguration contributed to this service.
        return new JSONServicesDispatcher("/services", configuration);
    }

    public static void contributeApplicationDefaults(MappedConfiguration<String,String> configuration, Configuration config){
        // Both environment variables are checked for being non-blank before they are added as
        // symbol defaults under the module's own symbol names. A blank variable is therefore
        // rejected here rather than later, when the files are resolved.
        Defense.notBlank(System.getenv(ENV_JS_CONFIGURATION_HOME),"ENV_JS_CONFIGURATION_HOME ($JS_CONFIGURATION_HOME)");
        Defense.notBlank(System.getenv(ENV_JS_CONFIGURATION_GLOBAL_CONF),"ENV_JS_CONFIGURATION_GLOBAL_CONF ($JS_CONFIGURATION_GLOBAL_CONF)");
        configuration.add(JS_CONFIGURATION_HOME, System.getenv(ENV_JS_CONFIGURATION_HOME));
        configuration.add(JS_CONFIGURATION_GLOBAL_CONF, System.getenv(ENV_JS_CONFIGURATION_GLOBAL_CONF));
    }

    public static Configuration buildConfiguration(
            @Inject @Symbol(JS_CONFIGURATION_HOME) String homePath,
            @Inject @Symbol(JS_CONFIGURATION_GLOBAL_CONF) String globalConf,
            @Inject @Symbol(APPLICATION_NAME) String applicationName,
            @Inject @Symbol(APPLICATION_VERSION) String applicationVersion
    ){
        // All four symbols must be non-blank. Files resolve against the home directory: with
        // homePath /opt/js, globalConf global.conf.js, name shop and version 1.2, the resources
        // are /opt/js/global.conf.js and then /opt/js/shop/shop-1.2.conf.js.
        Defense.notBlank(homePath,"homePath");
        Defense.notBlank(globalConf,"globalConf");
        Defense.notBlank(applicationName,"applicationName");
        Defense.notBlank(applicationVersion,"applicationVersion");
        final File home = new File(homePath);
        final File appHome = new File(home, applicationName);
        return ConfigurationBuilder
                .create()
                .addFileResource(new File(home,globalConf))
                .addFileResource(new File(appHome,applicationName + "-" + applicationVersion + ".conf.js"))
                .build();
    }

    public static DataSource buildDatasource(Configuration conf, RegistryShutdownHub shutdownHub) throws IOException {
        final BasicDataSource dataSource = new BasicDataSource();
        // The four connection keys are read with get. The pool limits below use find, whose null
        // result selects the defaults; for example, a missing maxWait gives 2000.
        dataSource.setDriverClassName(conf.get(String.class,"database.driverClassName"));
        dataSource.setUrl(conf.get(String.class,"database.url"));
        dataSource.setUsername(conf.get(String.class,"database.username"));
        dataSource.setPassword(conf.get(String.class,"database.password"));
        // Prepared statements are pooled per connection.
        dataSource.setPoolPreparedStatements(true);
        Integer maxActive = conf.find(Integer.class,"database.maxActive");
        dataSource.setMaxActive(maxActive == null ? DEFAULT_MAX_ACTIVE : maxActive);
        Integer maxWait = conf.find(Integer.class,"database.maxWait");
        dataSource.setMaxWait(maxWait == null ? DEFAULT_MAX_WAIT : maxWait);
        // Closes the pool when the registry begins to shut down. The checked SQLException is
        // wrapped because the listener cannot throw it.
        shutdownHub.addRegistryWillShutdownListener(() -> { try { dataSource.close(); } catch (SQLException e) { throw new IllegalStateException(e); } });
        return dataSource;
    }

}
