package com.yandex.passport.internal.usecase

import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.properties.LoginProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The stored accounts of a sign-in's environment (its filter's primary one), read off the main thread. */
class LoadAccountsUseCase(private val accountsRetriever: AccountsRetriever) {
    class Result(val accountsSnapshot: AccountMapper)

    suspend operator fun invoke(properties: LoginProperties): Result = withContext(Dispatchers.IO) {
        Result(AccountMapper(accountsRetriever.retrieve().masterAccounts.filter { it.uid.environment == properties.filter.primaryEnvironment }))
    }
}
