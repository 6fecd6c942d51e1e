/*
 * Redirects requests for the application root to the system dispatcher page, or returns null when
 * the response is already committed and a redirect can no longer be sent.
 */
package net.belsavia.ehelpdesk.web.controllers;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = {"/"})
public class IndexController {

    @RequestMapping(method = RequestMethod.GET)
    public String index(HttpServletResponse response) {
        if(!response.isCommitted()) {
            return "redirect:/system/systemDispatcher.glml";
        }
        return null;
    }
}
