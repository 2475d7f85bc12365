/*
 * Spring Data repository for profiles. findByMobileNo is a derived query that returns every
 * profile with that number, and an empty list when there is none.
 */
package com.aa.nova.auth.admin.configuration.util.aa.repository;

import com.aa.nova.auth.admin.configuration.util.aa.pojo.NovaCustomerProfile;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NovaCustomerProfileRepository extends JpaRepository<NovaCustomerProfile, Long> {
    List<NovaCustomerProfile> findByMobileNo(String mobileNo);
}
