/*
 * Builds the POST request for the Pushed service that AbstractNotificationProvider sends. It
 * starts from the configured base uri and adds the target's credentials, its target type, the
 * recipient, and the message body as query parameters, which the base class then percent-encodes.
 * A 'url' entry in the message parameters adds two more parameters that mark the content as a
 * link. Replies are read as PushedResponse.
 */
package net.dalrovia.notification.pushed;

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
@ConditionalOnProperty("spring.application.notification.pushed.enabled")
@EnableConfigurationProperties(PushedConfiguration.class)
public class Pushed extends AbstractNotificationProvider<PushedConfiguration, PushedResponse, PushedConfiguration.PushedTarget> {

    private static final Logger log = LoggerFactory.getLogger(Pushed.class);

    public Pushed(RestTemplateBuilder restTemplateBuilder, PushedConfiguration configuration) {
        super(restTemplateBuilder, configuration);
    }

    @Override
    protected UriComponentsBuilder makeUri(PushMessage message, PushedConfiguration.PushedTarget pushedTarget) {
        UriComponentsBuilder uri = UriComponentsBuilder.fromUriString(configuration.uri())
                .queryParam("app_key", pushedTarget.appKey())
                .queryParam("app_secret", pushedTarget.appSecret())
                .queryParam("target_type", pushedTarget.targetType())
                .queryParam(pushedTarget.targetType().paramName, pushedTarget.target())
                .queryParam("content", message.body());

        // 'url' is the only message parameter this method reads; any other entries in the
        // parameter map are ignored.
        if (message.parameters().containsKey("url")) {
            uri
                    .queryParam("content_type", "url")
                    .queryParam("content_extra", message.parameters().get("url"));
        }

        return uri;
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected ParameterizedTypeReference<PushedResponse> getResponseType() {
        // The anonymous subclass keeps the generic type, so RestTemplate can map the reply body to
        // PushedResponse.
        return new ParameterizedTypeReference<>() {};
    }

}
