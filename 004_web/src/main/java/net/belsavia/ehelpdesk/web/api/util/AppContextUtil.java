/*
 * Keeps the Spring ApplicationContext in a static field so code outside Spring's injection can
 * look up beans; AppContextUtilProvider fills it during context startup.
 */
package net.belsavia.ehelpdesk.web.api.util;

import org.springframework.context.ApplicationContext;

/**
 * Utility class used to provide access to Spring's ApplicationContext.
 */
public class AppContextUtil {

  /**
   * Protected constructor; the class is used through its static methods.
   */
  protected AppContextUtil() {
  }

  /**
   * Holds the Spring ApplicationContext
   */
  private static ApplicationContext ctx;

  /**
   * Returns the Spring ApplicationContext
   *
   * @return ApplicationContext - the Spring ApplicationContext
   */
  public static ApplicationContext getApplicationContext() {
    // Returns null until setApplicationContext has run, and a later call to the setter replaces
    // the stored context.
    return ctx;
  }

  /**
   * Stores the Spring ApplicationContext
   *
   * @param applicationContext - the Spring ApplicationContext
   */
  public static void setApplicationContext(ApplicationContext applicationContext) {
      ctx = applicationContext;
  }

}
