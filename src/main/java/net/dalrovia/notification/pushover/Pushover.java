/*
 * Builds the POST request for the Pushover service that AbstractNotificationProvider sends. The
 * configured base uri gets the target's app value as token, its target value as user, and the
 * message body as message. An optional link and link title are taken from the message parameters.
 * Replies are read as PushoverResponse, whose error list is logged when the status is not 2xx.
 */
package net.dalrovia.notification.pushover;

import net.dalrovia.notification.AbstractNotificationProvider;
import net.dalrovia.notification.PushMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

@Component
@ConditionalOnProperty("spring.application.notification.pushover.enabled")
@EnableConfigurationProperties(PushoverConfiguration.class)
public class Pushover extends AbstractNotificationProvider<PushoverConfiguration, PushoverResponse, PushoverConfiguration.PushoverTarget> {

    private static final Logger log = LoggerFactory.getLogger(Pushover.class);

    public Pushover(RestTemplateBuilder restTemplateBuilder, PushoverConfiguration configuration) {
        super(restTemplateBuilder, configuration);
    }

    @Override
    protected UriComponentsBuilder makeUri(PushMessage message, PushoverConfiguration.PushoverTarget pushoverTarget) {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(configuration.uri())
                .queryParam("token", pushoverTarget.app())
                .queryParam("user", pushoverTarget.target())
                .queryParam("message", message.body());

        // url_title is added only together with url, so a title given without a url is dropped.
        if (message.parameters().containsKey("url")) {
            uriBuilder.queryParam("url", message.parameters().get("url"));
            if (message.parameters().containsKey("url_title")) {
                uriBuilder.queryParam("url_title", message.parameters().get("url_title"));
            }
        }

        return uriBuilder;
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected ParameterizedTypeReference<PushoverResponse> getResponseType() {
        // The anonymous subclass keeps the generic type, so RestTemplate can map the reply body to
        // PushoverResponse.
        return new ParameterizedTypeReference<>() {};
    }

}
