/*
 * Builds and starts Spring XML application contexts from a classpath resource. The overload taking
 * a class loader sets it before refresh, so the resource and bean classes resolve through that
 * loader. The context is returned running, and the caller is responsible for closing it.
 */
package ua.braretia.common.utils;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringUtils {

    public static ClassPathXmlApplicationContext createContext(String resourceName, ClassLoader classLoader) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext();
        context.setClassLoader(classLoader);
        context.setConfigLocation(resourceName);
        context.refresh();
        return context;
    }

    public static ClassPathXmlApplicationContext createContext(String resourceName) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext();
        context.setConfigLocation(resourceName);
        context.refresh();
        return context;
    }
}
