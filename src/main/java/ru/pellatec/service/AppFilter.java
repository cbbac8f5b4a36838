/*
 * Servlet filter that owns a Tapestry IoC registry for the web application. init loads
 * ServiceModule by name, builds the registry from it and starts it. doFilter hands each HTTP
 * request and response to the registry's JSONServicesDispatcher instead of the remaining filter
 * chain. destroy shuts the registry down, which fires its shutdown listeners.
 */
package ru.pellatec.service;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;

import ru.pellatec.JSONServicesDispatcher;

@WebFilter(urlPatterns = "/*")
public class AppFilter implements Filter {

    private Registry registry;

    @Override
    public void destroy() {
        // Requires init to have completed; shutdown triggers registry-will-shutdown listeners such
        // as the data source close registered in StandardModule.
        registry.shutdown();
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        if (req instanceof HttpServletRequest && res instanceof HttpServletResponse) {
            JSONServicesDispatcher service = registry.getService(JSONServicesDispatcher.class);
            service.dispatch((HttpServletRequest) req, (HttpServletResponse) res);
        }
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        Class<?> moduleClass;
        try {
            moduleClass = Class.forName("ru.pellatec.service.ServiceModule");
        } catch (ClassNotFoundException e) {
            // A missing module class is rethrown as ServletException, so the filter fails to
            // start.
            throw new ServletException(e.getMessage(),e);
        }
        final RegistryBuilder registryBuilder = new RegistryBuilder();
        registryBuilder.add(moduleClass);
        registry = registryBuilder.build();
        registry.performRegistryStartup();
    }

}
