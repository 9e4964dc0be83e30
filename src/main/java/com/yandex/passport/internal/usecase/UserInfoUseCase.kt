/*
 * Finds the stored account for a master token and, when asked, sends its eTag with one backend
 * request. The JSON reply is split into the three parts of Response, with user_info reparsed along
 * with the reply's etag and the clock's current time. Both use cases here run through
 * UseCase.execute, so they work on Dispatchers.IO and every thrown exception comes back as a
 * failed Result. ChildrenInfoFetcher turns the children array into uids in the parent account's
 * environment.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.api.AccountUpgradeStatus
import com.yandex.passport.api.Uid
import com.yandex.passport.common.Clock
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.JsonUtils
import com.yandex.passport.internal.network.backend.Backend

/**
 * An account's user info, upgrade status and additional info in one request. With [Params.ifNoneMatchTag]
 * the stored account's eTag is sent, and "not modified" fails with NotFoundException.
 */
class UserInfoUseCase(private val backend: Backend, private val accountsRetriever: AccountsRetriever, private val clock: Clock) :
    UseCase<UserInfoUseCase.Params, UserInfoUseCase.Response>() {
    class Params(
        val masterUid: MasterToken,
        val environment: Environment,
        val ifNoneMatchTag: Boolean,
        val updateStorage: Boolean,
        val locale: String?,
        val authToken: String?,
    )

    class Response(val userInfo: UserInfo, val upgradeStatus: AccountUpgradeStatus?, val additionalInfo: String?)

    override suspend fun run(params: Params): Response {
        /**
         * If the account found is not a ModernAccount, the cast throws ClassCastException, which
         * becomes a failed Result. If no account is found, this stays null.
         */
        val stored = accountsRetriever.retrieve().findByMasterToken(params.masterUid) as ModernAccount?
        val eTag = stored?.userInfo?.eTag?.takeIf { params.ifNoneMatchTag }
        /**
         * The eTag is null when ifNoneMatchTag is false or when no stored eTag exists, and the
         * request then has no tag.
         */
        val json = backend.execute(backend.requester.getAllUserInfo(params.masterUid.value, eTag, params.locale))
        /**
         * getJSONObject throws if user_info is absent. valueOf throws for an upgrade_status name
         * the enum lacks. additional_info is kept as raw JSON text, or null.
         */
        return Response(
            UserInfo.parseWithETag(json.getJSONObject("user_info").toString(), JsonUtils.optString(json, "etag"), clock.getCurrentTime()),
            JsonUtils.optString(json, "upgrade_status")?.let(AccountUpgradeStatus::valueOf),
            json.optJSONObject("additional_info")?.toString(),
        )
    }
}

/** The uids of the accounts linked to an account as its children. */
class ChildrenInfoFetcher(private val backend: Backend) : UseCase<ModernAccount, List<Uid>>() {
    /**
     * Order follows the array, and an empty array gives an empty list. A missing "children" key or
     * a non-numeric element throws.
     */
    override suspend fun run(params: ModernAccount): List<Uid> =
        backend.execute(backend.requester.getChildren(params.masterToken.value)).getJSONArray("children")
            .let { children -> List(children.length()) { Uid(params.uid.environment, children.getLong(it)) } }
}
