/*
 * Wraps any payload in a hypermedia resource so the links inherited from ResourceSupport are
 * serialized next to it, with the payload written under a "content" key.
 */
package net.belsavia.ehelpdesk.web.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.hateoas.ResourceSupport;

public class HateoasResource<T> extends ResourceSupport {

    private T content;

    public HateoasResource() {
    }

    public HateoasResource(T content) {
        this.content = content;
    }

    @JsonProperty("content")
    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
