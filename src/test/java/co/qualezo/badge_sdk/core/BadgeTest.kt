/*
 * Exercises Badge end to end under Robolectric, starting every test from the setUp state: NFC on,
 * the HCE exchange service bindable, a running device-id API and a started SDK with the Telmerex
 * credential provider registered. The tests drive Badge's public calls and check the broadcast
 * actions that events records, clearing events.intents whenever a later await must only see what a
 * new call produced. Helpers chain the common steps: register walks the phone-number and token
 * flow, addBadge adds one badge and looks it up by the id in its success broadcast, and reader
 * brings an NFC handler to the point where one segment is sent. Tests with mocks hand them to
 * Badge and recover the listener Badge passed back via listenerGivenTo.
 */
package co.qualezo.badge_sdk.core

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.nfc.cardemulation.HostApduService
import co.qualezo.badge_sdk.core.internal.BadgeListener
import co.qualezo.badge_sdk.core.internal.ParallelMapper
import co.qualezo.badge_sdk.core.internal.TelmerexManager
import co.qualezo.badge_sdk.credential_providers.telmerex.BadgeCredentialProviderTelmerex
import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.credentials.BadgeCredentialProviderInterface
import co.qualezo.badge_sdk.shared.account.BadgeAccountEventListener
import co.qualezo.badge_sdk.shared.account.BadgeAccountHelperInterface
import co.qualezo.badge_sdk.shared.credentials.BadgeFile
import co.qualezo.badge_sdk.shared.device.BadgeDeviceAdminInterface
import co.qualezo.badge_sdk.shared.device.BadgeDeviceEventListener
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyEventListener
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyHelperInterface
import co.qualezo.badge_sdk.shared.model.BadgeAccount
import co.qualezo.badge_sdk.shared.model.BadgeAccountUser
import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommand
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandType
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeErrorData
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthentication
import co.qualezo.telmerex_utility.app.BroadcastRecorder
import co.qualezo.telmerex_utility.app.TestHost
import com.telmerex.mobile.sdk.api.types.NeonFileDefaultMode
import com.telmerex.mobile.sdk.api.types.SdkStatus
import com.telmerex.mobile.sdk.api.types.StatusError
import com.telmerex.mobile.sdk.api.types.StatusReason
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceExchange
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceHandler
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.mockito.Mockito.timeout
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CyclicBarrier

/** The SDK's jobs through Badge as a native caller uses it, on the Telmerex SDK replacement. */
@RunWith(RobolectricTestRunner::class)
class BadgeTest {
    private val app = TestHost.app
    private val events = BroadcastRecorder(app)
    /**
     * A var because the offline-or-refused test swaps in an API that expects another key; tearDown
     * stops whichever one is current at the end.
     */
    private var api = TestHost.startDeviceIdApi()
    /**
     * Set in setUp before each test; tearDown does not clear it, it only resets TestHost's
     * singletons.
     */
    private lateinit var badge: Badge

    @Before
    fun setUp() {
        // the device: NFC on, and the HCE exchange service that binding reaches
        val exchange = Intent(app, NfcHceExchange::class.java)
        // The service is created directly and its binder registered for the exchange intent, so a
        // later bindService to NfcHceExchange under Robolectric connects to this instance.
        val service = Robolectric.buildService(NfcHceExchange::class.java, exchange).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            exchange, ComponentName(app, NfcHceExchange::class.java), service.onBind(exchange))
        TestHost.enableNfc()

        // The Telmerex provider is registered on the instance before startSdk is called, so the
        // SDK is already started with that provider when each test begins.
        badge = Badge.getInstance(app)
        BadgeCredentialProviderTelmerex.registerCredentialProvider(badge, app)
        badge.startSdk()
    }

    @After
    fun tearDown() {
        api.stop()
        TestHost.resetSingletons()
    }

    /**
     * Two-step registration: the phone-number call leads the backend to issue a token, which
     * TestHost exposes and which is passed back; initialize.finished ends the flow.
     */
    private fun register() {
        badge.registerWithPhoneNumber("+41 79 000 00 00", false)
        events.await("initialize.token_required")
        badge.registerWithToken(TestHost.lastRegistrationToken())
        events.await("initialize.finished")
    }

    /**
     * Adds a Telmerex Connect badge with code KEY-1:1001 and returns the entry of badge.badges
     * whose id matches badgeFileId in the success broadcast; single fails the test if zero or
     * several entries match.
     */
    private fun addBadge(): BadgeFile {
        badge.addBadge("KEY-1:1001", BadgeFile.CardTypes.TELMEREX_CONNECT)
        val id = events.await("add_badge.success").getStringExtra("badgeFileId")
        return badge.badges.single { it.id == id }
    }

    /**
     * Waits for the action and returns its BadgeErrorData extra; the !! turns a broadcast without
     * that extra into a test failure.
     */
    private fun errorOf(action: String) = events.await(action).getParcelableExtra<BadgeErrorData>("error")!!

    /**
     * Clears recorded intents first so the await below finds this call's failure and not an
     * earlier one; the errorCode extra is returned untyped for comparison with a BadgeErrorCode.
     */
    private fun addFailure(badgeCode: String, type: BadgeFile.CardTypes = BadgeFile.CardTypes.TELMEREX_CONNECT): Any? {
        events.intents.clear()
        badge.addBadge(badgeCode, type)
        return events.await("add_badge.failed").getSerializableExtra("errorCode")
    }

    /** The listener that Badge handed to a provider or manager the test handed in. */
    private inline fun <reified L> listenerGivenTo(handedIn: Any): L =
        mockingDetails(handedIn).invocations.first { it.arguments.singleOrNull() is L }.arguments[0] as L

    /**
     * Builds an NfcHceHandler and repeats the select command until the handler answers, the wait
     * labelled reader bound, then sends one segment command whose length byte is segment.size.
     */
    private fun reader(vararg segment: Byte): NfcHceHandler {
        val handler = Robolectric.buildService(NfcHceHandler::class.java).create().get()
        // The select command is five header bytes followed by sixteen zero bytes.
        TestHost.waitUntil("reader bound") { handler.processCommandApdu(byteArrayOf(0, 0xA4.toByte(), 4, 0, 16) + ByteArray(16), null) != null }
        // The segment gets no immediate answer; what it causes shows up as broadcasts such as
        // badge.used or authentication.required.
        assertNull(handler.processCommandApdu(byteArrayOf(0, 0xC2.toByte(), 0, 0, segment.size.toByte()) + segment + 0, null))
        return handler
    }

    @Test
    fun initializeRegistersTheDeviceAndReportsTheRegistration() {
        badge.initialize()
        events.await("initialize.phone_number_required")
        // With no registered device, initialize stops at asking for a phone number, and only these
        // two actions are broadcast.
        assertEquals(listOf("initialize.started", "initialize.phone_number_required"), events.actions)

        register()
        // Cleared so the next list holds only the second initialize's actions, which skip the
        // phone-number step.
        events.intents.clear()
        badge.initialize() // the device is known to the API now
        events.await("initialize.finished")
        assertEquals(listOf("initialize.started", "initialize.finished"), events.actions)
    }

    @Test
    fun initializeFailsWhenTheDeviceIdApiIsOfflineOrRefusesTheKey() {
        // With the API stopped, initialize must fail as API_OFFLINE; then an API requiring another
        // key must refuse the configured key with API_ERROR and status 401.
        api.stop()
        badge.initialize()
        assertEquals(BadgeErrorCode.API_OFFLINE, errorOf("initialize.failed").errorCode)

        events.intents.clear()
        // Assigned to the field so that tearDown stops this second API, not the first one stopped
        // above.
        api = TestHost.startDeviceIdApi(apiKey = "another-key")
        badge.initialize()
        val error = errorOf("initialize.failed")
        assertEquals(BadgeErrorCode.API_ERROR, error.errorCode)
        assertEquals(401, error.statusCode)
    }

    /**
     * Tests ParallelMapper alone: the barrier has 64 parties and opens only when all 64 callbacks
     * wait on it at once, so unless every item runs on its own concurrent thread the test hangs
     * until the 60 s timeout fails it.
     */
    @Test(timeout = 60_000)
    fun providersStartInParallelWithEveryResultKeptAndNoPoolThreadLeft() {
        val providers = (1..64).toList()
        // A synchronized set because 64 worker threads add to it concurrently.
        val workers = Collections.synchronizedSet(mutableSetOf<Thread>())
        val together = CyclicBarrier(providers.size)
        var started: List<Int>? = null
        ParallelMapper.mapParallel(providers, { provider, success, _ ->
            workers.add(Thread.currentThread())
            together.await()
            success(provider)
        }, { started = it }, {})
        // Sorted because results arrive in completion order; the !! fails the test if the result
        // callback had not run by the time mapParallel returned.
        assertEquals(providers, started!!.sorted())
        // Passes only once every recorded worker thread has ended.
        TestHost.waitUntil("the pool's threads to end") { workers.none { it.isAlive } }
    }

    @Test
    fun initializeFailsWhenAProviderCannotStart() {
        // An unstubbed mock of the provider interface is added under the name broken; initialize
        // must then fail with FAILED_TO_INITIALIZE_CREDENTIAL_PROVIDERS.
        badge.addCredentialProvider("broken", mock(BadgeCredentialProviderInterface::class.java))
        badge.initialize()
        assertEquals(BadgeErrorCode.FAILED_TO_INITIALIZE_CREDENTIAL_PROVIDERS, errorOf("initialize.failed").errorCode)
    }

    @Test
    fun registrationNeedsTheIssuedTokenAndCanRejectAnExistingUser() {
        badge.registerWithEmail("Someone@Example.org", true)
        events.await("initialize.token_required")
        // A token that was never issued makes registration fail with TELMEREX_ERROR and leaves
        // Badge uninitialised, so register below starts from scratch.
        badge.registerWithToken("000000-wrong")
        assertEquals(BadgeErrorCode.TELMEREX_ERROR, errorOf("initialize.failed").errorCode)
        assertFalse(badge.isInitialised())

        register()
        assertTrue(badge.isInitialised())
        // The id is derived from the phone number with spaces removed: +41 79 000 00 00 becomes
        // phone#+41790000000.
        assertEquals("phone#+41790000000", badge.telmerexId)
        // registerWithCustomId throws synchronously instead of broadcasting; the cast makes any
        // other throwable, or none, fail the test.
        val rejected = runCatching { badge.registerWithCustomId("someone", true) }.exceptionOrNull() as BadgeException
        assertEquals(BadgeErrorCode.USER_ALREADY_REGISTERED, rejected.errorData.errorCode)
    }

    @Test
    fun theTelmerexManagerReportsARegistrationAsSuccessAndALostOneAsCancelled() {
        val listener = mock(BadgeListener::class.java)
        // The manager is built directly from the current config with a mock listener, and the
        // registration that register performs must reach it as onSuccess within five seconds.
        val manager = TelmerexManager(app, badge.currentConfig).also { it.listener = listener }
        register()
        verify(listener, timeout(5_000)).onSuccess()

        // A backend error whose reason reads not registered, fed straight to the manager, must end
        // as onCancelled.
        manager.backendSynchronizeDoneEvent(SdkStatus(StatusError.BACKEND_ERROR, StatusReason(49001, "not registered")))
        verify(listener).onCancelled()
    }

    @Test
    fun theLastConfigIsKeptUntilDeInitialize() {
        register()
        addBadge()
        val config = badge.currentConfig
        // After a singleton reset, a fresh getInstance still reports the same config, so it
        // outlives the instance.
        TestHost.resetSingletons()
        assertEquals(config, Badge.getInstance(app).currentConfig)

        // Called on the setUp instance, not the one created after the reset; it clears the
        // registration, the Telmerex id and the badge list.
        badge.deInitialize()
        assertFalse(badge.isInitialised())
        assertNull(badge.telmerexId)
        assertTrue(badge.badges.isEmpty())
        TestHost.resetSingletons()
        // After deInitialize and another reset, reading currentConfig throws
        // INSTANCE_NOT_CONFIGURED.
        val notConfigured = runCatching { Badge.getInstance(app).currentConfig }.exceptionOrNull() as BadgeException
        assertEquals(BadgeErrorCode.INSTANCE_NOT_CONFIGURED, notConfigured.errorData.errorCode)
    }

    @Test
    fun addBadgeDeploysANewFileWithTheBadgeCode() {
        register()
        val added = addBadge()
        // Only the first add_badge action is compared, so add_badge.started must come before any
        // other add_badge action.
        assertEquals(listOf("add_badge.started"), events.actions.filter { it.startsWith("add_badge") }.take(1))
        assertEquals("KEY-1:1001", added.badgeCode)
        assertEquals(BadgeFile.CardTypes.TELMEREX_CONNECT, added.cardType)
        assertEquals("Qualezo Connect", added.badgeTitle)

        // a Go badge: the backend keeps its registration key under the metadata key the badge reads
        events.intents.clear()
        badge.addBadge("GO-1:1001", BadgeFile.CardTypes.LEGICGO)
        val goId = events.await("add_badge.success").getStringExtra("badgeFileId")
        val go = badge.badges.single { it.id == goId }
        assertEquals("GO-1:1001", go.badgeCode)
        assertEquals(BadgeFile.CardTypes.LEGICGO, go.cardType)
    }

    @Test
    fun addBadgeFailures() {
        // Before registration the add fails as TELMEREX_SDK_NOT_INITIALIZED; after it, a DORMAKABA
        // type or a code without the colon form is not supported, and KEY-1:9999 names a
        // definition that is not found.
        assertEquals(BadgeErrorCode.TELMEREX_SDK_NOT_INITIALIZED, addFailure("KEY-1:1001"))
        register()
        assertEquals(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED, addFailure("KEY-1:1001", BadgeFile.CardTypes.DORMAKABA))
        assertEquals(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED, addFailure("no-project"))
        assertEquals(BadgeErrorCode.ADD_BADGE_FILE_DEFINITION_NOT_FOUND, addFailure("KEY-1:9999"))

        // Two adds back to back: the second fails with ADD_BADGE_IN_PROGRESS while the first still
        // succeeds with its own badgeCode.
        events.intents.clear()
        badge.addBadge("KEY-1:1001", BadgeFile.CardTypes.TELMEREX_CONNECT)
        badge.addBadge("KEY-2:1001", BadgeFile.CardTypes.TELMEREX_CONNECT)
        assertEquals(BadgeErrorCode.ADD_BADGE_IN_PROGRESS, events.await("add_badge.failed").getSerializableExtra("errorCode"))
        assertEquals("KEY-1:1001", events.await("add_badge.success").getStringExtra("badgeCode"))
    }

    @Test
    fun aTriggerBadgeDeactivatesAfterItsTimeAndOneSessionRunsAtATime() {
        register()
        val file = addBadge()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Activation broadcasts trigger_badge.processing and marks the stored file as activated.
        badge.activateBadge(file, activity)
        events.await("trigger_badge.processing")
        assertTrue(badge.badges.single().isActivated)

        // A second activation while the first session runs fails with ACTIVATE_BADGE_IN_PROGRESS.
        badge.activateBadge(file, activity)
        assertEquals(BadgeErrorCode.ACTIVATE_BADGE_IN_PROGRESS, errorOf("trigger_badge.failed").errorCode)

        // Advancing the main looper by the file's own triggerDeactivateTime in seconds ends the
        // session with trigger_badge.finished and clears isActivated.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(file.triggerDeactivateTime.toLong()))
        events.await("trigger_badge.finished")
        assertFalse(badge.badges.single().isActivated)
    }

    @Test
    fun aReaderReadUsesTheBadgeAndEndsItsTrigger() {
        register()
        val file = addBadge()
        badge.activateBadge(file, Robolectric.buildActivity(Activity::class.java).setup().get())
        events.await("trigger_badge.processing")

        // With the badge active, this segment must produce badge.used naming this file and then
        // end the trigger session.
        reader(0x01)
        assertEquals(file.id, (events.await("badge.used").getSerializableExtra("badgeFile") as BadgeFile).id)
        events.await("trigger_badge.finished")
    }

    @Test
    fun aReaderPasswordRequestIsAnsweredByAuthenticate() {
        register()
        // This segment makes the handler ask for a password; the reference carried by
        // authentication.required links the answer back to that request.
        reader(0x02, 'p'.code.toByte())
        val required = events.await("authentication.required")
        val reference = required.getStringExtra("authenticationReference")!!

        badge.authenticate(reference, BadgeFileAuthentication("secret", null, null))
        assertTrue(events.await("authentication.result").getBooleanExtra("success", false))
        // An unknown reference throws BADGE_FILE_NOT_SUPPORTED synchronously.
        val unknown = runCatching { badge.authenticate("other", BadgeFileAuthentication("secret", null, null)) }
        assertEquals(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED, (unknown.exceptionOrNull() as BadgeException).errorData.errorCode)
    }

    @Test
    fun aReaderOutOfOrderIsAnsweredWithAnErrorInsteadOfCrashingTheService() {
        // A handler with no prior select gets a segment command: it must answer with a two-byte
        // code rather than throw, and a select afterwards still gets its own two-byte answer.
        val handler = Robolectric.buildService(NfcHceHandler::class.java).create().get()
        // Runs work posted to the main looper while the handler was created before any command is
        // sent.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertArrayEquals(byteArrayOf(0x6F, 0), handler.processCommandApdu(byteArrayOf(0, 0xC2.toByte(), 0, 0, 1, 1, 0), null))
        assertArrayEquals(byteArrayOf(0x90.toByte(), 0), handler.processCommandApdu(byteArrayOf(0, 0xA4.toByte(), 4, 0, 16) + ByteArray(16), null))

        // the exchange service goes away, then the reader leaves
        shadowOf(app).boundServiceConnections.last().onServiceDisconnected(ComponentName(app, NfcHceExchange::class.java))
        // No assertion follows; the test fails only if the disconnection or the deactivation
        // throws.
        handler.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS)
    }

    @Test
    fun rawFilesCanBeActivatedPlainOrAsDefaultAndRequested() {
        register()
        val added = addBadge()
        // A raw file's id ends with the id of the badge file it belongs to, which ties the added
        // badge to its raw file.
        val raw = badge.rawFiles.single { it.id.endsWith(added.id) }
        badge.setRawFileActive(raw, true)
        assertTrue(badge.rawFiles.single { it.id == raw.id }.isActivated)
        // Activating again with the LC project default mode must set isLcProjectDefault in the
        // file's details.
        badge.setRawFileActive(raw, true, NeonFileDefaultMode.LC_PROJECT_DEFAULT.value)
        assertEquals(true, badge.rawFiles.single { it.id == raw.id }.details["isLcProjectDefault"])

        // Counted before the request so the wait below detects exactly one new raw file.
        val definitions = badge.rawFiles.size
        val request = badge.rawFiles.first { it.details["fileDefinitionName"] == "any2any_request_4711" }
        events.intents.clear()
        // The request only shows up through a sync; refreshFiles starts one, and the new raw file
        // may appear after badges.synced, hence the wait.
        badge.requestRawFile(request, mapOf("a2aRegistrationKey" to "RAW-1"))
        badge.refreshFiles()
        events.await("badges.synced")
        TestHost.waitUntil("new raw file") { badge.rawFiles.size == definitions + 1 }
    }

    @Test
    fun refreshFilesSyncsOnlyWhenDue() {
        register()
        events.intents.clear()
        // A second refresh right after the first must not sync; after ten seconds of looper time a
        // third one does.
        badge.refreshFiles()
        events.await("badges.synced")
        badge.refreshFiles()
        // Idling runs anything the second call posted, so a sync it wrongly started would show in
        // the count.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, events.actions.count { it == "badges.synced" })
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        badge.refreshFiles()
        TestHost.waitUntil("second sync") { events.actions.count { it == "badges.synced" } == 2 }
    }

    @Test
    fun deviceCommandsGoToTheAdminThatSupportsTheDevice() {
        // The admin is stubbed to support this device and its OPEN command; the call must reach
        // the admin, and its success callback must be rebroadcast.
        val device = BadgeDevice(null, 1, "c0ffee", "S-1", "Lock", null, null, isInitialized = true, isSynced = true)
        val command = BadgeDeviceCommand(BadgeDeviceCommandType.OPEN)
        val admin = mock(BadgeDeviceAdminInterface::class.java)
        `when`(admin.supportsDeviceCommands(device)).thenReturn(true)
        `when`(admin.getSupportedCommands(device)).thenReturn(listOf(BadgeDeviceCommandType.OPEN))
        badge.addDeviceAdminProvider("locks", admin)
        // The listener Badge registered on the admin is taken from the mock's recorded calls so
        // the test can play the admin's callback.
        val listener = listenerGivenTo<BadgeDeviceEventListener>(admin)

        assertEquals(listOf(BadgeDeviceCommandType.OPEN), badge.getSupportedCommands(device))
        badge.sendCommand(device, command)
        verify(admin).sendCommand(device, command)
        listener.badgeDeviceCommandSuccess(command)
        assertEquals(command, events.await("device.command.success").getParcelableExtra<BadgeDeviceCommand>("command"))

        // A device differing only in serial was never stubbed, so Mockito's default false from
        // supportsDeviceCommands makes Badge refuse it with DEVICE_COMMAND_NOT_SUPPORTED.
        val other = device.copy(serial = "S-2")
        val unsupported = runCatching { badge.sendCommand(other, command) }.exceptionOrNull() as BadgeException
        assertEquals(BadgeErrorCode.DEVICE_COMMAND_NOT_SUPPORTED, unsupported.errorData.errorCode)
    }

    @Test
    fun loopReadyAndAccountEventsAndTheirGlue() {
        // Two mocks are wired together through Badge: account events must drive loop-ready calls
        // and loop-ready events must drive account calls, with broadcasts along the way.
        val device = BadgeDevice(null, 1, "c0ffee", "S-1", "Lock", null, null, isInitialized = false, isSynced = false)
        val registered = device.copy(id = UUID.randomUUID())
        val loopReady = mock(BadgeLoopReadyHelperInterface::class.java)
        val account = mock(BadgeAccountHelperInterface::class.java)
        // The account manager maps the device to a copy with an id, and updateDevice below must
        // receive that id.
        `when`(account.findRegisteredDevice(device)).thenReturn(registered)
        badge.setLoopReadyProvider(loopReady)
        badge.setAccountManager(account)
        val loopListener = listenerGivenTo<BadgeLoopReadyEventListener>(loopReady)
        val accountListener = listenerGivenTo<BadgeAccountEventListener>(account)

        badge.loopReady!!.initializeDevice(device)
        verify(loopReady).initializeDevice(device)
        loopListener.loopReadyNewDeviceInitialized(device)
        assertEquals(device, events.await("loop_ready.device.initialized").getParcelableExtra<BadgeDevice>("device"))

        val user = BadgeAccount(BadgeAccountUser(UUID.randomUUID(), "a@b.c", "A B", null), null, listOf())
        // A login makes Badge request the admin files for that user from the loop-ready provider
        // and broadcast account.login.success.
        accountListener.accountLoginSuccess(user)
        verify(loopReady).requestNecessaryAdminFiles(user)
        events.await("account.login.success")
        // A sync need passes its id list to loopReady.sync; received capabilities go to
        // account.updateDevice under the registered id; a sync success is committed on the account
        // and broadcast.
        accountListener.accountDeviceSyncNeeded(device, listOf("id-1"))
        verify(loopReady).sync(listOf("id-1"))
        loopListener.loopReadyDeviceCapabilitiesReceived(device, listOf(BadgeDeviceCommandType.OPEN))
        verify(account).updateDevice(registered.id!!, device, listOf(BadgeDeviceCommandType.OPEN))
        loopListener.loopReadyDeviceSyncSuccess(device)
        verify(account).commitDeviceSynced(device)
        events.await("loop_ready.device_sync.success")
    }
}
