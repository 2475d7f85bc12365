/*
 * Holds the CSRF token that CookieService reads from SAP's x-csrf-token response header, so it can
 * go out with the POST that follows.
 */
package com.aa.nova.auth.integration.sap.service;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SecurityEntity {
    private String xsrfValue;
}
