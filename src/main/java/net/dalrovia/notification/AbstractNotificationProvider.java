package net.dalrovia.notification;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * Base for REST providers: C holds per-target settings of type T keyed by target name, and R is
 * the decoded response body.
 */
public abstract class AbstractNotificationProvider<C extends ProviderConfiguration<T>, R extends ProviderResponse, T>
        implements NotificationProvider {

    protected final RestTemplate restTemplate;
    protected final C configuration;

    public AbstractNotificationProvider(RestTemplateBuilder restTemplateBuilder, C configuration) {
        this.restTemplate = restTemplateBuilder.build();
        this.configuration = configuration;
    }

    /**
     * Construct a URI from the given PushMessage within the context of the given target
     * The UriComponentsBuilder returned will have sensible defaults for the target as well as the message itself
     * @see net.dalrovia.notification.pushed.Pushed
     *
     * @param message - from @see NotificationService#sendNotification(target, PushMessage)
     * @param targetConfig from the 'target' element of the associated configuration for the target of this message
     * @return a UriComponentsBuilder allowing for further queryParams customisation.
     */
    protected abstract UriComponentsBuilder makeUri(PushMessage message, T targetConfig);

    protected abstract Logger getLog();

    protected abstract ParameterizedTypeReference<R> getResponseType();

    @Override
    public boolean pushMessage(String target, PushMessage message) {
        try {
            // A target that is not configured for this provider returns false without a request,
            // so the service can offer every target to every provider.
            T targetConfig = configuration.target().get(target);
            if (targetConfig == null) {
                return false;
            }
            getLog().info("Sending '{}' to {}{}", message.body(), target, configuration.sanitise(targetConfig));
            UriComponentsBuilder uri = makeUri(message, targetConfig);
            MultiValueMap<String, String> query = new LinkedMultiValueMap<>();
            // Values are fully encoded here, e.g. "a+b&c" becomes "a%2Bb%26c", so they cannot
            // split or alter the query. Null values are passed through as they are.
            uri.build().getQueryParams().forEach((name, values) -> values.forEach(value ->
                    query.add(name, value == null ? null : UriUtils.encode(value, StandardCharsets.UTF_8))));

            // build(true) marks the query as already encoded, so it is not encoded a second time.
            ResponseEntity<R> responseEntity =
                    restTemplate.exchange(uri.replaceQueryParams(query).build(true).toUri(), HttpMethod.POST, null, getResponseType());

            if (!responseEntity.getStatusCode().is2xxSuccessful()) {
                getLog().error("Failed to send notification : {}", responseEntity.getBody().getErrorAsString());
                return false;
            }

            getLog().info("Sent '{}' to '{}'", message.body(), target);

            return true;
        } catch (RestClientException e) {
            getLog().error("Failed to send {} message '{}' : {}", getClass().getSimpleName(), message.body(), e.getMessage(), e);
        }

        return false;
    }

}
