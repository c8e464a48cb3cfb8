/*
 * Pairs one client and one account and returns each through its entity interface; both are
 * read-only here.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.AccountDetailsEntity;
import com.evvemex.sdk.entity.AccountEntity;
import com.evvemex.sdk.entity.ClientEntity;

public class AccountDetailsModel implements AccountDetailsEntity {
	private ClientModel client;
	private AccountModel account;

	@Override
	public AccountEntity getAccount() {
		return account;
	}

	@Override
	public ClientEntity getClient() {
		return client;
	}
}
