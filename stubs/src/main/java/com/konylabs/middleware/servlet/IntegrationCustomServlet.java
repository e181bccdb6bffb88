// Stand-in for the middleware host's API (not served by any registry): marks a servlet the host registers.
package com.konylabs.middleware.servlet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IntegrationCustomServlet {

	String servletName();

	String[] urlPatterns();
}
