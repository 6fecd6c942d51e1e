/*
 * Adds CurrentUserInterceptor to the Spring MVC interceptor chain for all handler mappings, with
 * no path restriction.
 */
package net.belsavia.ehelpdesk.web.config;

import net.belsavia.ehelpdesk.web.interceptors.CurrentUserInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.handler.MappedInterceptor;

@Configuration
public class WebMvcConfig extends WebMvcConfigurerAdapter {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Created with new, so Spring does not inject dependencies into it.
        registry.addInterceptor(new CurrentUserInterceptor());
    }

    @Bean
    public MappedInterceptor currentUserInterceptor() {
        return new MappedInterceptor(null, new CurrentUserInterceptor());
    }

}
