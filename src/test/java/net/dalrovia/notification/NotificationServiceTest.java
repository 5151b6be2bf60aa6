/*
 * Runs NotificationService against two MockRestServiceServers, which are bound to the
 * RestTemplates of the Pushover and Pushed beans, and checks the exact POST URI of every send.
 * Each test registers the requests it expects along with canned replies, calls sendNotification,
 * asserts its boolean result, and then verify() checks that every expected request was made. The
 * last test builds separate contexts to check which providers become active.
 */
package net.dalrovia.notification;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.ExpectedCount.once;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import java.util.Map;

import net.dalrovia.notification.pushed.Pushed;
import net.dalrovia.notification.pushover.Pushover;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseCreator;

/**
 * Alice is known to both providers, bob and news only to Pushed, and carol only to Pushover. Ops
 * is a group of alice and bob and also a Pushover target of its own. spring.config.name=none keeps
 * application property files out.
 */
@SpringBootTest(properties = """
        spring.config.name=none
        spring.application.notification.enabled=true
        spring.application.notification.default-target=news
        spring.application.notification.group.ops=alice,bob
        spring.application.notification.pushover.enabled=true
        spring.application.notification.pushover.uri=http://127.0.0.1/1/messages.json
        spring.application.notification.pushover.target.alice.app=appAlice
        spring.application.notification.pushover.target.alice.target=userAlice
        spring.application.notification.pushover.target.carol.app=appCarol
        spring.application.notification.pushover.target.carol.target=userCarol
        spring.application.notification.pushover.target.ops.app=appOps
        spring.application.notification.pushover.target.ops.target=userOps
        spring.application.notification.pushed.enabled=true
        spring.application.notification.pushed.uri=http://127.0.0.1/1/push
        spring.application.notification.pushed.target.alice.app-key=keyAlice
        spring.application.notification.pushed.target.alice.app-secret=secretAlice
        spring.application.notification.pushed.target.alice.target-type=pushed_id
        spring.application.notification.pushed.target.alice.target=idAlice
        spring.application.notification.pushed.target.bob.app-key=keyBob
        spring.application.notification.pushed.target.bob.app-secret=secretBob
        spring.application.notification.pushed.target.bob.target-type=pushed_id
        spring.application.notification.pushed.target.bob.target=idBob
        spring.application.notification.pushed.target.news.app-key=keyNews
        spring.application.notification.pushed.target.news.app-secret=secretNews
        spring.application.notification.pushed.target.news.target-type=channel
        spring.application.notification.pushed.target.news.target=newsAlias
        """)
class NotificationServiceTest {

    // requestTo compares the whole URI string, so parameter order and percent-encoding must match
    // what the integrations build exactly; the space in "Disk full" is expected as %20.
    static final String PUSHOVER = "http://127.0.0.1/1/messages.json?";
    static final String PUSHED = "http://127.0.0.1/1/push?";
    static final String ALICE_ON_PUSHOVER = PUSHOVER + "token=appAlice&user=userAlice&message=Disk%20full";
    static final String CAROL_ON_PUSHOVER = PUSHOVER + "token=appCarol&user=userCarol&message=Disk%20full";
    static final String ALICE_ON_PUSHED =
            PUSHED + "app_key=keyAlice&app_secret=secretAlice&target_type=pushed_id&pushed_id=idAlice&content=Disk%20full";
    static final String BOB_ON_PUSHED =
            PUSHED + "app_key=keyBob&app_secret=secretBob&target_type=pushed_id&pushed_id=idBob&content=Disk%20full";
    // A channel target sends its recipient as target_alias, whereas a pushed_id target sends it as
    // pushed_id.
    static final String NEWS_ON_PUSHED =
            PUSHED + "app_key=keyNews&app_secret=secretNews&target_type=channel&target_alias=newsAlias&content=Disk%20full";
    static final ResponseCreator PUSHOVER_ACCEPTS =
            withSuccess("{\"status\":1,\"request\":\"r1\"}", MediaType.APPLICATION_JSON);
    // Gives the type and shipment fields that PushedResponse reads.
    static final ResponseCreator PUSHED_ACCEPTS =
            withSuccess("{\"type\":\"shipment_successfully_sent\",\"shipment\":\"s1\"}", MediaType.APPLICATION_JSON);

    @Autowired
    NotificationService service;

    @Autowired
    Pushover pushover;

    @Autowired
    Pushed pushed;

    MockRestServiceServer pushoverServer;
    MockRestServiceServer pushedServer;

    // Binding replaces each RestTemplate's request factory, so no real HTTP is sent. Rebinding per
    // test drops the previous test's expectations, and order is ignored because sends to several
    // targets and providers may interleave.
    @BeforeEach
    void bindServers() {
        pushoverServer = MockRestServiceServer.bindTo(pushover.restTemplate).ignoreExpectOrder(true).build();
        pushedServer = MockRestServiceServer.bindTo(pushed.restTemplate).ignoreExpectOrder(true).build();
    }

    // Each expectation covers one POST, so a repeated request needs its own expectation, as with
    // the two plain carol sends below.
    static void expect(MockRestServiceServer server, String uri, ResponseCreator response) {
        server.expect(once(), requestTo(uri)).andExpect(method(HttpMethod.POST)).andRespond(response);
    }

    void verify() {
        pushoverServer.verify();
        pushedServer.verify();
    }

    @Test
    void pushoverSendsTokenUserAndMessageAndTheUrlOnlyWithOne() {
        expect(pushoverServer, CAROL_ON_PUSHOVER, PUSHOVER_ACCEPTS);
        // Worked encoding: "Disk C=95% & D+E" becomes Disk%20C%3D95%25%20%26%20D%2BE, so =, %, &
        // and + are not read as query syntax. The third send carries only url_title, and its
        // expected URI has neither parameter.
        expect(pushoverServer, PUSHOVER + "token=appCarol&user=userCarol&message=Disk%20C%3D95%25%20%26%20D%2BE"
                + "&url=https%3A%2F%2Fexample.org%2Fdisk%3Fhost%3Da%26view%3Dfull&url_title=Example", PUSHOVER_ACCEPTS);
        expect(pushoverServer, CAROL_ON_PUSHOVER, PUSHOVER_ACCEPTS);

        assertThat(service.sendNotification("carol", "Disk full")).isTrue();
        assertThat(service.sendNotification("carol", new PushMessage("Disk C=95% & D+E",
                Map.of("url", "https://example.org/disk?host=a&view=full", "url_title", "Example")))).isTrue();
        assertThat(service.sendNotification("carol", new PushMessage("Disk full", Map.of("url_title", "Example")))).isTrue();
        verify();
    }

    @Test
    void pushedSendsThePushedIdOrTheChannelAliasAndTheUrlAsContentExtra() {
        expect(pushedServer, BOB_ON_PUSHED, PUSHED_ACCEPTS);
        // The url goes as content_type=url with the encoded address in content_extra.
        expect(pushedServer, NEWS_ON_PUSHED + "&content_type=url&content_extra=https%3A%2F%2Fexample.org", PUSHED_ACCEPTS);

        assertThat(service.sendNotification("bob", "Disk full")).isTrue();
        assertThat(service.sendNotification("news", new PushMessage("Disk full", Map.of("url", "https://example.org"))))
                .isTrue();
        verify();
    }

    @Test
    void groupReachesEachMemberAndItsOwnNameThroughEveryProviderThatKnowsThem() {
        // Pushover knows member alice and its own target ops, while Pushed knows alice and bob, so
        // four requests are expected; carol is not a member.
        expect(pushoverServer, ALICE_ON_PUSHOVER, PUSHOVER_ACCEPTS);
        expect(pushoverServer, PUSHOVER + "token=appOps&user=userOps&message=Disk%20full", PUSHOVER_ACCEPTS);
        expect(pushedServer, ALICE_ON_PUSHED, PUSHED_ACCEPTS);
        expect(pushedServer, BOB_ON_PUSHED, PUSHED_ACCEPTS);

        assertThat(service.sendNotification("ops", "Disk full")).isTrue();
        verify();
    }

    @Test
    void unknownTargetGoesToTheDefaultTargetOnce() {
        // Nobody matches no target or group, so both sends go to the default target news. The
        // second reply is a server error, and the call returns false.
        expect(pushedServer, NEWS_ON_PUSHED, PUSHED_ACCEPTS);
        expect(pushedServer, NEWS_ON_PUSHED, withServerError());

        assertThat(service.sendNotification("nobody", "Disk full")).isTrue();
        assertThat(service.sendNotification("nobody", "Disk full")).isFalse();
        verify();
    }

    @Test
    void providerThatFailsIsNotSentAndWhatNothingDeliveredGoesToTheDefaultTarget() {
        // Alice fails on Pushover, but Pushed accepts, so the call returns true without using the
        // default target. Carol's only provider fails, so the message falls back to news and still
        // returns true.
        expect(pushoverServer, ALICE_ON_PUSHOVER, withServerError());
        expect(pushedServer, ALICE_ON_PUSHED, PUSHED_ACCEPTS);
        expect(pushoverServer, CAROL_ON_PUSHOVER, withServerError());
        expect(pushedServer, NEWS_ON_PUSHED, PUSHED_ACCEPTS);

        assertThat(service.sendNotification("alice", "Disk full")).isTrue();
        assertThat(service.sendNotification("carol", "Disk full")).isTrue();
        verify();
    }

    @Test
    void providerThatIsNotEnabledIsNotUsedAndWithNoneEnabledNothingIsSent() {
        // These contexts come from NotificationExample alone, without the property block above,
        // and with Pushed disabled. With pushover.enabled unset, sending returns false.
        ApplicationContextRunner runner = new ApplicationContextRunner()
                .withUserConfiguration(NotificationExample.class)
                .withPropertyValues("spring.application.notification.enabled=true",
                        "spring.application.notification.pushed.enabled=false");
        runner.withPropertyValues("spring.application.notification.pushover.enabled=true")
                .run(context -> assertThat(context.getBean(NotificationService.class).integrations)
                        .containsExactly(context.getBean(Pushover.class)));
        runner.run(context -> assertThat(context.getBean(NotificationService.class).sendNotification("alice", "Disk full"))
                .isFalse());
    }
}
