/*
 * Calls the SAP recurring order endpoint through a RestTemplate for three jobs: creating a
 * recurring order from a NovaOrder, checking whether a customer already has a recurring order
 * service, and creating that service. Before each POST it fetches a SecurityEntity from
 * CookieService and sends its value as the CSRF token. It then serialises the request object with
 * a new ObjectMapper. The check builds an OData $filter on BuyerID and issues a GET. Most failures
 * come back as null or false, but some errors raised outside the try blocks reach the caller.
 */
package com.aa.nova.auth.integration.sap.recurringorder.service;

import com.aa.nova.auth.admin.configuration.util.aa.pojo.NovaCustomerProfile;
import com.aa.nova.auth.admin.configuration.util.aa.pojo.NovaOrder;
import com.aa.nova.auth.admin.configuration.util.aa.repository.NovaCustomerProfileRepository;
import com.aa.nova.auth.integration.sap.recurringorder.model.RecurringOrderItem;
import com.aa.nova.auth.integration.sap.recurringorder.model.Root;
import com.aa.nova.auth.integration.sap.recurringorder.model.check.SapRecurringOrderCheck;
import com.aa.nova.auth.integration.sap.recurringorder.model.creation.out.SapRecurringOrderOut;
import com.aa.nova.auth.integration.sap.service.CookieService;
import com.aa.nova.auth.integration.sap.service.SecurityEntity;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class RecurringOrderServiceImpl implements RecurringOrderService {

    private static final Logger log = LoggerFactory.getLogger(RecurringOrderServiceImpl.class);

    /**
     * The qualifier binds this field to the RestTemplate bean named SapRestTemplate, not to any
     * other RestTemplate in the context.
     */
    @Autowired
    @Qualifier("SapRestTemplate")
    private RestTemplate restTemplate;

    @Autowired
    private CookieService cookieService;

    /**
     * Every recurring order request goes to this URL: both POSTs, and the check GET with an added
     * $filter query.
     */
    @Value("${nova.app.sap.recurringorder.url}")
    private String recurringorderurl;

    /**
     * Used only to obtain the security entity; no request in this class is sent to it.
     */
    @Value("${nova.app.sap.order.url}")
    private String orderurl;

    @Autowired
    private NovaCustomerProfileRepository novaCustomerProfileRepository;

    /**
     * Builds the request body, posts it to the recurring order URL and returns the out payload
     * inside the response's d object. Returns null when the body or its d is missing, or when
     * serialising fails. Exceptions from building the body, fetching the token or making the HTTP
     * call are not caught here and reach the caller.
     */
    @Override
    public SapRecurringOrderOut createRecurringOrder(NovaOrder novaOrder, String salesOrderId) {
        log.info("Recurring Order Creation for Order Id is {}", salesOrderId);
        Root sapRecurringOrder = getSapRecurringOrder(novaOrder, salesOrderId);
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // The token is fetched for the order URL but sent with the POST to the recurring order
        // URL, and the same value goes into both the x-csrf-token and cookie headers.
        SecurityEntity securityEntity = cookieService.getSecurityEntity(orderurl);
        headers.add("x-csrf-token", securityEntity.getXsrfValue());
        headers.add("cookie", securityEntity.getXsrfValue());
        headers.setContentType(MediaType.APPLICATION_JSON);

        try {
            String body = new ObjectMapper().writeValueAsString(sapRecurringOrder);
            log.info("Recurring order url is {}", recurringorderurl);
            log.info("body is {}", body);
            log.info("Headers {}", headers);

            HttpEntity<String> entity = new HttpEntity<String>(body, headers);
            // The response is read as the creation.out Root type, which differs from the model
            // Root used for the request body.
            ResponseEntity<com.aa.nova.auth.integration.sap.recurringorder.model.creation.out.Root> orderDetails = restTemplate.exchange(
                    recurringorderurl,
                    HttpMethod.POST,
                    entity,
                    com.aa.nova.auth.integration.sap.recurringorder.model.creation.out.Root.class,
                    headers);
            if (orderDetails.getBody() != null && orderDetails.getBody().getD() != null) {
                log.info("Return body is {}", orderDetails.getBody().getD().getSapRecurringOrderOut());
                return orderDetails.getBody().getD().getSapRecurringOrderOut();
            } else
                return null;
        } catch (JsonProcessingException e) {
            log.info("Error generated {}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns true only when the lookup yields an entry; every failure inside the lookup becomes
     * null and so reads as false.
     */
    @Override
    public Boolean checkRecurringOrderService(NovaCustomerProfile customer) {
        log.info("Check Recurring Order service for object Id is {}", customer.getSapObjectId());
        SapRecurringOrderCheck sapRecurringOrderService = getSapRecurringOrderService(customer);
        if (sapRecurringOrderService != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Filters on the customer's SAP customer id; for example, an id 12'3 becomes BuyerID eq
     * '12''3'. Returns the first result, or null on any failure.
     */
    private SapRecurringOrderCheck getSapRecurringOrderService(NovaCustomerProfile customer) {
        // OData string literals escape a single quote by doubling it
        String serviceUrl = recurringorderurl + "?$filter=BuyerID eq '"
                + String.valueOf(customer.getSapCustomerId()).replace("'", "''") + "'";
        log.info("Recurring order service url is {}", serviceUrl);
        log.info("Recurring order service for customer {}", customer.getSapCustomerId());
        try {
            ResponseEntity<com.aa.nova.auth.integration.sap.recurringorder.model.check.Root> serviceOrderDetails = restTemplate.exchange(
                    serviceUrl,
                    HttpMethod.GET,
                    HttpEntity.EMPTY, com.aa.nova.auth.integration.sap.recurringorder.model.check.Root.class, Header.class);
            // An empty results list makes get(0) throw, and a null body throws on getD(); both
            // land in the final catch and give null. A null BuyerID passes the empty-string test,
            // so such an entry still counts as found.
            if (serviceOrderDetails != null
                    && serviceOrderDetails.getStatusCode() == HttpStatus.OK
                    && serviceOrderDetails.getBody().getD().getSapRecurringOrderChecks() != null
                    && serviceOrderDetails.getBody().getD().getSapRecurringOrderChecks().get(0) != null
                    && !"".equals(serviceOrderDetails.getBody().getD().getSapRecurringOrderChecks().get(0).getBuyerID())) {
                return serviceOrderDetails.getBody().getD().getSapRecurringOrderChecks().get(0);
            } else {
                log.info("Check Recurring order service for customer {} FAIL", customer.getSapCustomerId());
                return null;
            }
        } catch (HttpClientErrorException ex) {
            log.info("Client Exception Check Recurring order service for customer {} FAIL",
                    customer.getSapCustomerId());
            log.info(ex.getMessage());
            return null;
        } catch (HttpServerErrorException ex) {
            log.info("Server Exception when checking Recurring Order Service: {}", ex.getMessage());
            return null;
        } catch (Exception ex) {
            log.info("Native Exception when checking Recurring Order Service: {}", ex.getMessage());
            return null;
        }
    }

    /**
     * Returns true only when SAP answers with a body and status 201 CREATED. A 4xx or 5xx error, a
     * missing body or a serialisation failure gives false. Other RestTemplate errors, such as
     * connection failures, are not caught and propagate to the caller.
     */
    @Override
    public Boolean createRecurringOrderService(NovaCustomerProfile customer) {
        log.info("Recurring Order service Creation for customer Id {}", customer.getSapCustomerId());
        RecurringOrderItem sapRecurringOrderService = getSapRecurringOrderServiceBody(customer);

        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        SecurityEntity securityEntity = cookieService.getSecurityEntity(orderurl);
        headers.add("x-csrf-token", securityEntity.getXsrfValue());
        headers.add("cookie", securityEntity.getXsrfValue());
        headers.setContentType(MediaType.APPLICATION_JSON);
        try {
            String body = new ObjectMapper().writeValueAsString(sapRecurringOrderService);
            log.info("Recurring order url is {}", recurringorderurl);
            log.info("body is {}", body);
            log.info("Headers {}", headers);

            HttpEntity<String> entity = new HttpEntity<String>(body, headers);
            try {
                ResponseEntity<RecurringOrderItem> orderDetails = restTemplate.exchange(
                        recurringorderurl,
                        HttpMethod.POST,
                        entity,
                        RecurringOrderItem.class,
                        headers);
                // With no body the if is skipped and control falls through to the final return
                // false, even when the status is 201.
                if (orderDetails.getBody() != null) {
                    log.info("Return body is {}", orderDetails.getBody());
                    return orderDetails.getStatusCode() == HttpStatus.CREATED;
                }
            } catch (HttpClientErrorException ex) {
                log.info("Client Exception when creating Recurring Order Service: {}", ex.getMessage());
                return false;
            } catch (HttpServerErrorException ex) {
                log.info("Server Exception when creating Recurring Order Service: {}", ex.getMessage());
                return false;
            }
        } catch (JsonProcessingException e) {
            log.info("Error generated {}", e.getMessage());
        }
        return false;
    }

    /**
     * The request body for service creation carries only the buyer id.
     */
    private RecurringOrderItem getSapRecurringOrderServiceBody(NovaCustomerProfile customer) {
        return RecurringOrderItem.builder()
                .buyerID(customer.getSapCustomerId()).build();
    }

    /**
     * Fills the creation body from the order's customer profile and recurring frequency, and
     * stamps the creation date with the current time. The profile must be non-null, or
     * getSapCustomerId throws before any request is made.
     */
    private Root getSapRecurringOrder(NovaOrder novaOrder, String salesOrderId) {

        novaCustomerProfileRepository.findByMobileNo(novaOrder.getCustomerMobileNumber());
        // The pattern gives second precision with no fraction or offset, and LocalDateTime.now
        // uses the system default zone, so the stamp is server local time.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        log.info("nova order Customer Profile {}", novaOrder.getNovaCustomerProfile());
        log.info("nova order SAP Buyer ID {}", novaOrder.getNovaCustomerProfile().getSapCustomerId());
        log.info("Today Date and Time {}", dtf.format(now));
        log.info("Recurring Order Frequency {}", novaOrder.getRecurringFrequency());

        return Root.builder().buyerID(novaOrder.getNovaCustomerProfile().getSapCustomerId())
                .salesOrderID(salesOrderId).creationDate(dtf.format(now))
                .reCreationRate(novaOrder.getRecurringFrequency()).build();
    }
}
