package com.aa.nova.auth;

import org.apache.http.impl.client.HttpClients;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * One Apache HttpClient for every SAP call: its cookie store keeps the session cookie of the
     * token fetch and sends it with the POST that follows.
     */
    @Bean("SapRestTemplate")
    public RestTemplate sapRestTemplate() {
        // The default client's cookie store is shared by every request through this bean, so all
        // callers of it use the same SAP session cookie.
        return new RestTemplate(new HttpComponentsClientHttpRequestFactory(HttpClients.createDefault()));
    }
}
