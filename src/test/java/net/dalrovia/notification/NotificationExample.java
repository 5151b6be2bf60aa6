/*
 * Starts the Spring Boot application and sends one notification from the command line. args[0]
 * names the target, args[1] is the message, and an optional args[2] and args[3] become the url and
 * url_title parameters. The program prints whether sendNotification reported delivery.
 */
package net.dalrovia.notification;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class NotificationExample {

    public static void main(String[] args) {
        // Try-with-resources closes the context once the single send is done, so the program ends.
        try (ConfigurableApplicationContext context = SpringApplication.run(NotificationExample.class, args)) {
            Map<String, String> parameters = new HashMap<>();
            // The url and url_title arguments are optional, but at least two arguments are
            // required, because args[0] and args[1] are read unconditionally.
            if (args.length > 2) {
                parameters.put("url", args[2]);
            }
            if (args.length > 3) {
                parameters.put("url_title", args[3]);
            }
            boolean sent = context.getBean(NotificationService.class)
                    .sendNotification(args[0], new PushMessage(args[1], parameters));
            System.out.println(sent ? "Sent" : "Not sent");
        }
    }
}
