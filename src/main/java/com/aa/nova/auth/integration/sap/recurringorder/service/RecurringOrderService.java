/*
 * Contract for recurring orders in SAP. The tests expect createRecurringOrder to return the
 * created record, or null when the answer has no "d". They expect the two Boolean methods to
 * report a check or a creation for a profile as true or false rather than throw.
 */
package com.aa.nova.auth.integration.sap.recurringorder.service;

import com.aa.nova.auth.admin.configuration.util.aa.pojo.NovaCustomerProfile;
import com.aa.nova.auth.admin.configuration.util.aa.pojo.NovaOrder;
import com.aa.nova.auth.integration.sap.recurringorder.model.creation.out.SapRecurringOrderOut;

public interface RecurringOrderService {

    SapRecurringOrderOut createRecurringOrder(NovaOrder novaOrder, String salesOrderId);

    Boolean checkRecurringOrderService(NovaCustomerProfile customer);

    Boolean createRecurringOrderService(NovaCustomerProfile customer);
}
