package net.belsavia.ehelpdesk.web.interceptors;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

/**
 * Carries the request attributes named "flash.*" that a controller sets before a redirect over to
 * the page the redirect lands on, through Spring's flash map.
 */
public class FlashAttributeInterceptor extends HandlerInterceptorAdapter {

    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        if (modelAndView == null || modelAndView.getViewName() == null
                || !modelAndView.getViewName().startsWith(UrlBasedViewResolver.REDIRECT_URL_PREFIX)) {
            return;
        }
        for (String name : Collections.list(request.getAttributeNames())) {
            if (name.startsWith("flash.")) {
                RequestContextUtils.getOutputFlashMap(request).put(name, request.getAttribute(name));
            }
        }
    }
}
