/*
 * Spring Boot test that drives the real RecurringOrderService against a MockRestServiceServer
 * bound to the SapRestTemplate. Each expected SAP request is matched in order and answered with a
 * canned response. Every create path needs two requests: first a GET on the order URL carrying
 * "x-csrf-token: fetch", then a POST on the recurring URL with the returned token and the
 * profile's sapCustomerId as BuyerID. The check path is a single GET whose $filter quotes that ID.
 * Each test saves a fresh profile and ends with verify, which fails if any expected request was
 * not made.
 */
package com.aa.nova.auth.integration.sap.recurringorder.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withBadRequest;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.aa.nova.auth.Application;
import com.aa.nova.auth.admin.configuration.util.aa.pojo.NovaCustomerProfile;
import com.aa.nova.auth.admin.configuration.util.aa.pojo.NovaOrder;
import com.aa.nova.auth.admin.configuration.util.aa.repository.NovaCustomerProfileRepository;
import com.aa.nova.auth.integration.sap.recurringorder.model.creation.out.SapRecurringOrderOut;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.test.web.client.ResponseCreator;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(classes = Application.class)
class RecurringOrderServiceImplTest {

    /**
     * Created body nested under d.results, from which SapRecurringOrderOut reads ObjectID R1 and
     * SalesOrderID SO-77. BuyerID is absent, so that field stays null.
     */
    private static final String CREATED_BODY = "{\"d\":{\"results\":{\"ObjectID\":\"R1\",\"SalesOrderID\":\"SO-77\"}}}";

    @Autowired
    private RecurringOrderService recurringOrderService;

    @Autowired
    private NovaCustomerProfileRepository novaCustomerProfileRepository;

    @Autowired
    @Qualifier("SapRestTemplate")
    private RestTemplate restTemplate;

    @Value("${nova.app.sap.recurringorder.url}")
    private String recurringorderurl;

    @Value("${nova.app.sap.order.url}")
    private String orderurl;

    private MockRestServiceServer sap;

    private NovaCustomerProfile customer;

    @BeforeEach
    void setUp() {
        // Binding replaces the template's request factory with a mock, so no call reaches the
        // network and the Apache cookie store is not used. Building a new server for each test
        // drops the previous test's expectations.
        sap = MockRestServiceServer.bindTo(restTemplate).build();
        // The apostrophe in "O'Neil-1" exercises quoting in the OData filter, where it must be
        // doubled.
        customer = novaCustomerProfileRepository.save(NovaCustomerProfile.builder()
                .mobileNo("0501234567").sapCustomerId("O'Neil-1").build());
    }

    /** The token fetch on the order URL, then the POST on the recurring URL carrying that token. */
    private ResponseActions expectPostWithToken() {
        HttpHeaders token = new HttpHeaders();
        token.add("x-csrf-token", "T1");
        // The token comes back only as a response header, and the POST expectation below demands
        // exactly that value, T1.
        sap.expect(requestTo(orderurl)).andExpect(method(HttpMethod.GET))
                .andExpect(header("x-csrf-token", "fetch")).andRespond(withSuccess().headers(token));
        return sap.expect(requestTo(recurringorderurl)).andExpect(method(HttpMethod.POST))
                .andExpect(header("x-csrf-token", "T1")).andExpect(jsonPath("$.BuyerID").value("O'Neil-1"));
    }

    /**
     * Example: the ID O'Neil-1 becomes the filter BuyerID eq 'O''Neil-1', with spaces sent as %20.
     * This is a single GET with no token fetch before it.
     */
    private void expectCheck(ResponseCreator answer) {
        sap.expect(requestTo(recurringorderurl + "?$filter=BuyerID%20eq%20'O''Neil-1'"))
                .andExpect(method(HttpMethod.GET)).andRespond(answer);
    }

    @Test
    void createRecurringOrderReturnsTheCreatedRecord() {
        // Besides the token and BuyerID, the body must carry the salesOrderId argument as
        // SalesOrderID and the order's recurringFrequency as ReCreationRate.
        expectPostWithToken().andExpect(jsonPath("$.SalesOrderID").value("SO-77"))
                .andExpect(jsonPath("$.ReCreationRate").value("WEEKLY"))
                .andRespond(withStatus(HttpStatus.CREATED).contentType(MediaType.APPLICATION_JSON).body(CREATED_BODY));
        NovaOrder order = NovaOrder.builder().customerMobileNumber("0501234567")
                .novaCustomerProfile(customer).recurringFrequency("WEEKLY").build();

        SapRecurringOrderOut out = recurringOrderService.createRecurringOrder(order, "SO-77");

        sap.verify();
        assertEquals("R1", out.getObjectId());
        assertEquals("SO-77", out.getSalesOrderID());
    }

    @Test
    void checkRecurringOrderServiceFindsARecordWithODataMetadata() {
        // The result carries an OData __metadata object that the models have no field for, and the
        // service must still answer true.
        expectCheck(withSuccess("{\"d\":{\"results\":[{\"__metadata\":{\"uri\":\"u\",\"type\":\"t\"},"
                + "\"ObjectID\":\"R1\",\"BuyerID\":\"O'Neil-1\"}]}}", MediaType.APPLICATION_JSON));

        assertTrue(recurringOrderService.checkRecurringOrderService(customer));
        sap.verify();
    }

    @Test
    void createRecurringOrderServiceIsTrueOnCreated() {
        expectPostWithToken()
                .andRespond(withStatus(HttpStatus.CREATED).contentType(MediaType.APPLICATION_JSON).body(CREATED_BODY));

        assertTrue(recurringOrderService.createRecurringOrderService(customer));
        sap.verify();
    }

    @Test
    void checkRecurringOrderServiceIsFalseOnNoRecordAndOnServerError() {
        // Two expectations are queued in order: the first call sees an empty results array, the
        // second a 500. Both calls must return false rather than throw.
        expectCheck(withSuccess("{\"d\":{\"results\":[]}}", MediaType.APPLICATION_JSON));
        expectCheck(withServerError());

        assertFalse(recurringOrderService.checkRecurringOrderService(customer));
        assertFalse(recurringOrderService.checkRecurringOrderService(customer));
        sap.verify();
    }

    @Test
    void createRecurringOrderServiceIsFalseOnOkAndOnClientError() {
        // Only 201 Created counts as success, so a 200 with an empty object and a 400 must each
        // give false. Each call repeats the token fetch, so four requests are expected.
        expectPostWithToken().andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));
        expectPostWithToken().andRespond(withBadRequest());

        assertFalse(recurringOrderService.createRecurringOrderService(customer));
        assertFalse(recurringOrderService.createRecurringOrderService(customer));
        sap.verify();
    }

    @Test
    void createRecurringOrderIsNullWithoutD() {
        // A 201 whose body lacks d must give null, not an exception. The order has no mobile
        // number or frequency, yet BuyerID still comes from the profile.
        expectPostWithToken().andRespond(withStatus(HttpStatus.CREATED).contentType(MediaType.APPLICATION_JSON).body("{}"));
        NovaOrder order = NovaOrder.builder().novaCustomerProfile(customer).build();

        assertNull(recurringOrderService.createRecurringOrder(order, "SO-78"));
        sap.verify();
    }
}
