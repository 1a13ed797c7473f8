/*
 * Keeps the ApplicationContext that Spring passes in, when this class is registered as a bean, in
 * a static field so that static code can look up beans by name.
 */
package com.norvevo.database.constant;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 从运行中的 Spring 容器取 bean
 */
public class SpringContextLoader implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		// Requires that Spring has already called setApplicationContext; before that, context is
		// null.
		return context.getBean(name);
	}
}
