package com.aa.nova.auth.integration.sap.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class CookieService {

    @Autowired
    @Qualifier("SapRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Asks SAP for a CSRF token with "x-csrf-token: fetch"; the session cookie of the answer stays
     * in the SapRestTemplate's cookie store.
     */
    public SecurityEntity getSecurityEntity(String url) {
        HttpHeaders headers = new HttpHeaders();
        // Without the fetch value SAP sends no token back.
        headers.add("x-csrf-token", "fetch");
        // This GET must use the same SapRestTemplate as the POST, or the token's session cookie is
        // not sent with it.
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers),
                String.class);
        // xsrfValue is null when the answer has no x-csrf-token header.
        return SecurityEntity.builder().xsrfValue(response.getHeaders().getFirst("x-csrf-token")).build();
    }
}
