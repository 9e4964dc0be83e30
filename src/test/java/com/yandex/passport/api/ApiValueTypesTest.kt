package com.yandex.passport.api

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.yandex.passport.common.resources.ResourceId
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.legacy.Sha256Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ApiValueTypesTest {
    @Test
    fun accountTypesGendersAndUpgradeStatuses() {
        assertEquals(AccountType.PORTAL, AccountType.fromAlias(24, false))
        assertEquals(AccountType.MUSIC_PHONISH, AccountType.fromAlias(10, true))
        assertEquals(AccountType.PHONISH, AccountType.fromAlias(10, false))
        assertThrows(IllegalStateException::class.java) { AccountType.fromAlias(3, false) }
        assertEquals(AccountType.CHILDISH, AccountType.fromUserInfo(UserInfo(alias = 3, isChild = true)))
        assertEquals(AccountType.MUSIC_PHONISH, AccountType.fromUserInfo(UserInfo(alias = 10, isPlusUser = true)))

        assertEquals(Gender.FEMALE, Gender.fromString("2"))
        assertNull(Gender.fromString("M"))
        assertEquals("male", Gender.MALE.toString())

        assertEquals(listOf(false, false, true, true), AccountUpgradeStatus.values().map { it.shouldAccountBeUpgraded })
    }

    @Test
    fun textsSurviveAParcel() {
        assertSame(Text.EmptyText, roundTrip(Text.EmptyText))
        assertEquals(Text.ResourceText(ResourceId(7)), roundTrip(Text.ResourceText(ResourceId(7))))
    }

    private fun roundTrip(text: Text): Parcelable? {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(text, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable(Text::class.java.classLoader)
    }

    @Test
    fun partitionsAndFilters() {
        assertTrue(PartitionSet.all.containsAll(PartitionSet.of(Partition.create("a"), Partition.create("b"))))
        assertTrue(PartitionSet.empty.contains(""))
        assertFalse(PartitionSet.empty.contains("a"))
        assertFalse(PartitionSet.of(Partition.create("a")).containsAll(PartitionSet.all))

        val changes = mutableListOf<Filter>()
        val filterBuilder = Filter.FilterBuilder.createBuilder()
        filterBuilder.addListener { changes += it }
        val filter = filterBuilder.withTypes(AccountType.LITE, AccountType.PORTAL, AccountType.LITE).withPartitions("x").build()
        filterBuilder.clearTypes()
        assertEquals(listOf(AccountType.PORTAL, AccountType.LITE), filter.types.toList())
        assertTrue(filter.partitions.contains("x"))
        assertEquals(3, changes.size)
    }

    @Test
    fun loggersAndHashes() {
        ShadowLog.clear()
        Logger.NoOpLogger.log(LogLevel.ERROR, "t", "dropped")
        Logger.AndroidLogger.log(LogLevel.INFO, "t", "info")
        Logger.AndroidLogger.log(LogLevel.WARN, "t", "warn", IllegalStateException("x"))
        val logs = ShadowLog.getLogsForTag("t")
        assertEquals(listOf(Log.INFO to "info", Log.WARN to "warn"), logs.map { it.type to it.msg })
        assertTrue(logs[1].throwable is IllegalStateException)

        assertEquals("ungWv48Bz-pBQUDeXa4iI7ADYaOWF3qctBD_YfIAFa0", Sha256Base64.hash("abc"))
    }
}
