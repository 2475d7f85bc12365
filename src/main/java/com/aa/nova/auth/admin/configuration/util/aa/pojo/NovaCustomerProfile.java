/*
 * JPA entity linking a customer's mobile number to their SAP customer and object IDs. The database
 * generates id on first save, and the repository looks profiles up by mobileNo.
 */
package com.aa.nova.auth.admin.configuration.util.aa.pojo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NovaCustomerProfile {
    @Id
    @GeneratedValue
    private Long id;

    private String mobileNo;

    private String sapCustomerId;

    private String sapObjectId;
}
