/*
 * Hosts a WebView that shows either a remote dashboard or one on the local network, depending on
 * the intent extras read in onCreate. loadCurrentUrl starts every load. For a local session it
 * first resets the login counters and seeds the stored session cookie. After that, the
 * WebViewClient's onPageFinished passes each finished URL to
 * maybeContinueLocalAuthenticatedNavigation, which posts stored credentials to the login endpoint
 * one at a time and then returns to the pending target page. HTTP auth challenges go through
 * trySavedLocalHttpAuth before falling back to a prompt. Saved credentials, the local base URL and
 * the session cookie are read and written through MainActivity's static helpers.
 */
package com.bririra.app

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.bririra.app.databinding.ActivityWebViewBinding

class WebViewActivity : AppCompatActivity() {
    private lateinit var binding: ActivityWebViewBinding

    /**
     * The page to load or reload, and the origin that isAllowedInAppUrl compares links against.
     * onPageFinished overwrites it with each finished URL, so after a redirect the allowed origin
     * follows the redirect. An empty value makes loadCurrentUrl show the invalid-URL panel.
     */
    private var currentUrl: String = ""
    /**
     * Read once from the intent. It selects the mixed-content mode, the auth handling, the login
     * flow and the error button label.
     */
    private var isLocalSession: Boolean = false
    /**
     * Index into MainActivity.getLocalAuthCredentialsToTry of the next credential to post.
     * loadCurrentUrl resets it to 0; a value above 0 means at least one form login has been
     * posted.
     */
    private var localAutoLoginAttemptIndex: Int = 0
    /**
     * The credential most recently posted, kept so it can be marked verified once a page other
     * than the login page finishes.
     */
    private var lastLocalAutoLoginCredential: MainActivity.LocalAuthCredential? = null
    /**
     * Stops showLocalCredentialDialog from stacking a second dialog; the dismiss listener clears
     * it.
     */
    private var localCredentialDialogShowing: Boolean = false
    /**
     * The page a local session should end on. While it is non-null the login flow keeps reacting
     * to finished pages; null stops the flow.
     */
    private var pendingLocalTargetUrl: String? = null
    /**
     * Set by showErrorState so that the onPageFinished following a failed load does not hide the
     * error panel; that call resets it.
     */
    private var keepErrorStateOnFinish: Boolean = false
    /**
     * Keys of the form host, realm, username and password for credentials already offered to an
     * HTTP auth challenge. Cleared on every new load so each credential gets one try per load.
     */
    private val attemptedHttpAuthChallenges = mutableSetOf<String>()

    companion object {
        const val EXTRA_URL = "extra_url"
        const val EXTRA_IS_LOCAL = "extra_is_local"
        const val EXTRA_TITLE = "extra_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Called before any of MainActivity's saved-value getters are used in this activity.
        MainActivity.migrateSensitivePrefsIfNeeded(this)
        // Missing extras fall back to an empty URL and a remote session.
        currentUrl = intent.getStringExtra(EXTRA_URL).orEmpty()
        isLocalSession = intent.getBooleanExtra(EXTRA_IS_LOCAL, false)
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()

        binding.toolbar.title = title.ifBlank { getString(R.string.app_name) }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateToolbarSubtitle()

        // configureWebView reads isLocalSession to pick the mixed-content mode, so it has to run
        // after the extras are read.
        configureWebView()
        bindErrorStateActions()
        binding.swipeRefresh.setOnRefreshListener { binding.webView.reload() }
        // Pull-to-refresh only starts when the page is at its top: the callback reports that the
        // child can still scroll up whenever the WebView can scroll by -1.
        binding.swipeRefresh.setOnChildScrollUpCallback { _, _ ->
            binding.webView.canScrollVertically(-1)
        }
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // While the error panel is visible, back closes the activity instead of
                    // walking WebView history.
                    if (binding.errorState.visibility == View.VISIBLE) {
                        finish()
                        return
                    }
                    if (binding.webView.canGoBack()) {
                        binding.webView.goBack()
                    } else {
                        finish()
                    }
                }
            }
        )

        // restoreState returns null when the bundle holds no WebView state, so restored is true
        // only after a real restore. The fields are not saved, so after a restore
        // pendingLocalTargetUrl is null and the login flow stays idle; only a fresh start calls
        // loadCurrentUrl.
        val restored = savedInstanceState?.let { binding.webView.restoreState(it) } != null
        if (restored) {
            hideErrorState()
            binding.progressBar.visibility = View.VISIBLE
        } else {
            loadCurrentUrl()
        }
    }

    private fun bindErrorStateActions() {
        binding.retryButton.setOnClickListener { loadCurrentUrl() }
        // For a local session this button edits the saved URL. Otherwise it hands currentUrl to an
        // external viewer, and does nothing when that URL is blank.
        binding.errorActionButton.setOnClickListener {
            if (isLocalSession) {
                showEditLocalUrlDialog()
            } else if (currentUrl.isNotBlank()) {
                startActivity(Intent(Intent.ACTION_VIEW, currentUrl.toUri()))
            }
        }
    }

    private fun loadCurrentUrl() {
        if (currentUrl.isBlank()) {
            showErrorState(
                title = getString(R.string.invalid_url_title),
                message = getString(R.string.invalid_url_message)
            )
            return
        }

        hideErrorState()
        binding.progressBar.visibility = View.VISIBLE
        // A local load restarts the login flow from scratch: the target becomes currentUrl, the
        // attempt index goes to 0 and the auth keys are cleared. The stored session cookie is set
        // for the saved base URL before the request, so a session that is still accepted can skip
        // the login page.
        if (isLocalSession) {
            MainActivity.ensureDefaultLocalCredentials(this)
            pendingLocalTargetUrl = currentUrl
            localAutoLoginAttemptIndex = 0
            lastLocalAutoLoginCredential = null
            attemptedHttpAuthChallenges.clear()
            seedLocalCookie(MainActivity.getSavedLocalUrl(this), MainActivity.getSavedLocalSessionCookie(this))
            binding.webView.loadUrl(currentUrl)
        } else {
            binding.webView.loadUrl(currentUrl)
        }
    }

    private fun updateToolbarSubtitle() {
        val subtitle = if (isLocalSession) {
            R.string.local_dashboard_hint
        } else {
            R.string.cloud_dashboard_hint
        }
        binding.toolbar.subtitle = getString(subtitle)
    }

    private fun showEditLocalUrlDialog() {
        val currentSavedUrl = MainActivity.getSavedLocalUrl(this)
        val input = EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_URI
            hint = getString(R.string.local_url_dialog_hint_masked)
            setPadding(48, 32, 48, 32)
        }

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.local_url_dialog_title)
            .setMessage(R.string.local_url_dialog_message)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.save) { _, _ ->
                val rawUrl = input.text?.toString().orEmpty().trim()
                // A blank entry keeps the saved URL. Either way the value passes through
                // LocalNetworkUrls.normalizeLocalUrl before being saved, so an empty field
                // re-saves and reloads the normalized current address.
                val updatedUrl = rawUrl.ifBlank { currentSavedUrl }.let { url ->
                    LocalNetworkUrls.normalizeLocalUrl(url)
                }
                MainActivity.saveLocalUrl(this, updatedUrl)
                // Assigning currentUrl before loadCurrentUrl makes the new address both the load
                // target and the pending login target.
                currentUrl = updatedUrl
                Snackbar.make(binding.root, R.string.local_url_saved, Snackbar.LENGTH_SHORT).show()
                loadCurrentUrl()
            }
            .show()
    }

    /**
     * Prompts for HTTP auth, prefilling the saved username and leaving the password empty.
     * setCancelable(false) means back or an outside tap cannot close the dialog without answering
     * the handler. A null realm shows the fixed fallback word in the message. The entered pair is
     * saved through MainActivity.saveLocalAuth before the handler proceeds.
     */
    private fun showHttpAuthDialog(handler: HttpAuthHandler, host: String, realm: String?) {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }

        val usernameInput = EditText(this).apply {
            hint = getString(R.string.local_auth_username_hint)
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            setText(MainActivity.getSavedLocalAuthUsername(this@WebViewActivity))
            setSelectAllOnFocus(true)
        }
        val passwordInput = EditText(this).apply {
            hint = getString(R.string.local_auth_password_hint)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            transformationMethod = PasswordTransformationMethod.getInstance()
            setText("")
        }

        container.addView(usernameInput)
        container.addView(passwordInput)

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.local_auth_dialog_title)
            .setMessage(getString(R.string.local_auth_dialog_message, host, realm ?: "firmware"))
            .setView(container)
            .setCancelable(false)
            .setNegativeButton(R.string.cancel) { _, _ ->
                handler.cancel()
            }
            .setPositiveButton(R.string.sign_in) { _, _ ->
                val username = usernameInput.text?.toString().orEmpty().trim()
                val password = passwordInput.text?.toString().orEmpty()
                MainActivity.saveLocalAuth(this, username, password)
                handler.proceed(username, password)
            }
            .show()
    }

    /**
     * Shown after every stored credential has failed the form login. Save stores the new pair,
     * clears both the stored and the WebView session cookie, then runs onSaved. Cancel only closes
     * the dialog, and the flow stays stopped because the caller has already cleared
     * pendingLocalTargetUrl.
     */
    private fun showLocalCredentialDialog(onSaved: (() -> Unit)? = null) {
        if (localCredentialDialogShowing) {
            return
        }
        localCredentialDialogShowing = true

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }

        val usernameInput = EditText(this).apply {
            hint = getString(R.string.local_auth_username_hint)
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            setText(MainActivity.getSavedLocalAuthUsername(this@WebViewActivity))
            setSelectAllOnFocus(true)
        }
        val passwordInput = EditText(this).apply {
            hint = getString(R.string.local_auth_password_hint)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            transformationMethod = PasswordTransformationMethod.getInstance()
            setText("")
        }

        container.addView(usernameInput)
        container.addView(passwordInput)

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.local_auth_dialog_title)
            .setMessage(R.string.local_saved_auth_rejected_hint)
            .setView(container)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.save) { _, _ ->
                MainActivity.saveLocalAuth(
                    this,
                    usernameInput.text?.toString().orEmpty(),
                    passwordInput.text?.toString().orEmpty()
                )
                MainActivity.clearLocalSessionCookie(this)
                clearLocalCookie(MainActivity.getSavedLocalUrl(this))
                onSaved?.invoke()
            }
            .setOnDismissListener {
                localCredentialDialogShowing = false
            }
            .show()
    }

    private fun configureWebView() {
        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            builtInZoomControls = false
            displayZoomControls = false
            setSupportMultipleWindows(false)
            setJavaScriptCanOpenWindowsAutomatically(false)
            allowFileAccess = false
            allowContentAccess = false
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mediaPlaybackRequiresUserGesture = false
            // Local sessions use compatibility mode for mixed content; remote sessions never load
            // HTTP subresources into HTTPS pages.
            if (isLocalSession) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            } else {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }

        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are refused for this WebView, while first-party cookies, including
        // the seeded session cookie, are accepted.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, false)

        // Darkening follows the system night mode as read at this moment; a later theme change
        // only takes effect when configureWebView runs again.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.settings, isSystemDarkTheme())
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ENABLE)) {
            WebSettingsCompat.setSafeBrowsingEnabled(binding.webView.settings, true)
        }

        binding.webView.apply {
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = false
            isScrollbarFadingEnabled = false
        }
        // Keeps pull-to-refresh enabled only while the page is scrolled to its top.
        binding.webView.setOnScrollChangeListener { _, _, _, _, _ ->
            binding.swipeRefresh.isEnabled = !binding.webView.canScrollVertically(-1)
        }
        // On down and move, the WebView asks the refresh layout not to intercept while its content
        // can scroll in either direction. Returning false leaves the event to the WebView.
        binding.webView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    val childCanScrollInsideContent =
                        binding.webView.canScrollVertically(-1) || binding.webView.canScrollVertically(1)
                    binding.swipeRefresh.requestDisallowInterceptTouchEvent(childCanScrollInsideContent)
                }
                else -> Unit
            }
            false
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler,
                host: String?,
                realm: String?
            ) {
                // A missing or blank host cancels the challenge without prompting.
                val safeHost = host.orEmpty()
                if (safeHost.isBlank()) {
                    handler.cancel()
                    return
                }
                // A local session first tries untried saved credentials without any prompt, and
                // only asks the user when none remain. A remote session always asks.
                if (isLocalSession) {
                    if (trySavedLocalHttpAuth(handler, safeHost, realm)) {
                        return
                    }
                    showHttpAuthDialog(handler, safeHost, realm)
                } else {
                    showHttpAuthDialog(handler, safeHost, realm)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                // A request without a URL is dropped. A disallowed URL is opened externally. In
                // both cases true keeps the WebView from loading it, while false lets it navigate
                // in place.
                val requestedUrl = request.url ?: return true
                return if (isAllowedInAppUrl(requestedUrl)) {
                    false
                } else {
                    openExternalUrl(requestedUrl)
                    true
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures replace the page with the error panel; failed
                // subresources are ignored. A blank description falls back to the
                // unreachable-status string.
                if (request?.isForMainFrame == true) {
                    val safeDescription = error
                        ?.description
                        ?.toString()
                        .orEmpty()
                        .ifBlank { getString(R.string.status_unreachable) }
                    showErrorState(
                        title = getString(R.string.page_load_failed_title),
                        message = safeDescription
                    )
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Any HTTP error status on the main document, for example 404, shows the panel
                // with that code; a missing response shows 0.
                if (request?.isForMainFrame == true) {
                    showErrorState(
                        title = getString(R.string.page_load_failed_title),
                        message = getString(R.string.http_error_format, errorResponse?.statusCode ?: 0)
                    )
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.swipeRefresh.isRefreshing = false
                binding.swipeRefresh.isEnabled = !binding.webView.canScrollVertically(-1)
                binding.progressBar.visibility = View.GONE
                // A failed load still finishes: keep its error panel until the next load.
                if (keepErrorStateOnFinish) keepErrorStateOnFinish = false else hideErrorState()
                // Recording the finished URL lets the login flow see redirects, for example to the
                // login page, and moves the origin allowed for in-app links.
                currentUrl = url ?: currentUrl
                maybeContinueLocalAuthenticatedNavigation(currentUrl)
            }
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress from 0 to 99 shows the bar; 100 hides it and also stops the refresh
                // spinner.
                binding.progressBar.visibility =
                    if (newProgress in 0..99) View.VISIBLE else View.GONE
                binding.progressBar.setProgress(newProgress)
                if (newProgress == 100) {
                    binding.swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    private fun showErrorState(title: String, message: String) {
        binding.swipeRefresh.isRefreshing = false
        binding.progressBar.visibility = View.GONE
        binding.errorState.visibility = View.VISIBLE
        // Keeps the panel alive through the onPageFinished that WebView still delivers for the
        // failed load.
        keepErrorStateOnFinish = true
        binding.errorTitle.text = title
        binding.errorMessage.text = message
        binding.errorActionButton.visibility = View.VISIBLE
        binding.errorActionButton.text = getString(
            if (isLocalSession) R.string.edit_local_firmware_url else R.string.open_in_browser
        )
    }

    private fun hideErrorState() {
        binding.errorState.visibility = View.GONE
        keepErrorStateOnFinish = false
    }

    private fun isAllowedInAppUrl(uri: Uri): Boolean {
        val scheme = uri.scheme.orEmpty().lowercase()
        if (scheme !in listOf("http", "https")) {
            return false
        }
        if (scheme == "http" && !LocalNetworkUrls.isLocalCleartextHttpUrl(uri.toString())) {
            return false
        }

        val trustedUri = runCatching { currentUrl.toUri() }.getOrNull() ?: return false
        return sameOrigin(uri, trustedUri)
    }

    /**
     * Scheme and host are compared ignoring case, and ports through effectivePort, so an omitted
     * port equals the scheme's default.
     */
    private fun sameOrigin(first: Uri, second: Uri): Boolean {
        return first.scheme.equals(second.scheme, ignoreCase = true) &&
            first.host.equals(second.host, ignoreCase = true) &&
            effectivePort(first) == effectivePort(second)
    }

    private fun openExternalUrl(uri: Uri) {
        // Any failure to start the viewer, such as no app handling the link, becomes a snackbar
        // instead of a crash.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (_: Exception) {
            Snackbar.make(binding.root, R.string.no_browser_for_link, Snackbar.LENGTH_LONG).show()
        }
    }

    // Drives the firmware's form login: tries each stored credential on the login page,
    // then returns to the originally requested page or asks the user for new credentials.
    private fun maybeContinueLocalAuthenticatedNavigation(finishedUrl: String) {
        if (!isLocalSession) {
            return
        }

        // No pending target means the flow has finished or was never started.
        val targetUrl = pendingLocalTargetUrl ?: return
        // The login endpoint is the saved base URL's path with "login" appended.
        val loginUrl = buildEndpointUrl(MainActivity.getSavedLocalUrl(this), "login")
        val localCredentials = MainActivity.getLocalAuthCredentialsToTry(this)

        // Arriving at the target, for example through an accepted seeded cookie, ends the flow
        // without posting anything.
        if (sameEndpoint(finishedUrl, targetUrl)) {
            pendingLocalTargetUrl = null
            return
        }

        // Landing on the login page with credentials left posts the next one as a form body. A
        // blank username or password returns without advancing the index, leaving the WebView on
        // the login page. Trace with two credentials: the first post lands back on login with the
        // index at 1, so the second is posted; landing on login again leaves the index at 2.
        if (sameEndpoint(finishedUrl, loginUrl) && localAutoLoginAttemptIndex < localCredentials.size && MainActivity.hasMeaningfulLocalCredentials(this)) {
            val credential = localCredentials[localAutoLoginAttemptIndex]
            if (credential.username.isBlank() || credential.password.isBlank()) {
                return
            }
            localAutoLoginAttemptIndex += 1
            lastLocalAutoLoginCredential = credential
            val formData = "username=${Uri.encode(credential.username)}&password=${Uri.encode(credential.password)}"
            binding.webView.postUrl(loginUrl, formData.toByteArray())
            return
        }

        // Finishing any page other than the login page after at least one post is taken as
        // success: the last credential is marked verified and the original target is loaded.
        if (!sameEndpoint(finishedUrl, loginUrl) && localAutoLoginAttemptIndex > 0) {
            pendingLocalTargetUrl = null
            lastLocalAutoLoginCredential?.let { credential ->
                MainActivity.markLocalAuthVerified(this, credential.username, credential.password)
            }
            binding.webView.loadUrl(targetUrl)
            return
        }

        // With the index at the list size, as in the trace above, every credential has been
        // rejected. The flow stops, the session cookies are cleared and the user is asked for new
        // credentials; saving restarts the whole flow.
        if (sameEndpoint(finishedUrl, loginUrl) && localAutoLoginAttemptIndex >= localCredentials.size) {
            pendingLocalTargetUrl = null
            MainActivity.clearLocalSessionCookie(this)
            clearLocalCookie(MainActivity.getSavedLocalUrl(this))
            showLocalCredentialDialog {
                localAutoLoginAttemptIndex = 0
                lastLocalAutoLoginCredential = null
                attemptedHttpAuthChallenges.clear()
                pendingLocalTargetUrl = targetUrl
                loadCurrentUrl()
            }
        }
    }

    /**
     * Returns true only when it answered the handler with proceed. When the same host and realm
     * challenge again after a rejection, the next credential is offered. With credentials A and B
     * the challenges receive A, then B, and the third challenge gets false, which leads to the
     * prompt.
     */
    private fun trySavedLocalHttpAuth(handler: HttpAuthHandler, host: String, realm: String?): Boolean {
        if (!isLocalSession || !MainActivity.hasMeaningfulLocalCredentials(this)) {
            return false
        }
        val credentials = MainActivity.getLocalAuthCredentialsToTry(this)
        for (credential in credentials) {
            if (credential.username.isBlank() || credential.password.isBlank()) {
                continue
            }
            // Each credential is offered only once per host and realm, so a rejected one is not retried.
            val challengeKey = "$host|${realm.orEmpty()}|${credential.username}|${credential.password}"
            if (attemptedHttpAuthChallenges.add(challengeKey)) {
                handler.proceed(credential.username, credential.password)
                return true
            }
        }
        return false
    }

    private fun seedLocalCookie(baseUrl: String, cookiePair: String) {
        // A blank cookie pair does nothing. Path=/ makes the cookie apply to every path on the
        // base URL's host, and flush writes it to storage.
        if (cookiePair.isBlank()) return
        CookieManager.getInstance().setCookie(baseUrl, "$cookiePair; Path=/")
        CookieManager.getInstance().flush()
    }

    private fun clearLocalCookie(baseUrl: String) {
        // An empty value with Max-Age=0 expires the named cookie for the base URL.
        CookieManager.getInstance().setCookie(baseUrl, "swt_session=; Path=/; Max-Age=0")
        CookieManager.getInstance().flush()
    }

    private fun buildEndpointUrl(baseUrl: String, endpointPath: String): String {
        val uri = baseUrl.toUri()
        val normalizedBasePath = uri.path.orEmpty().trim('/')
        val normalizedEndpointPath = endpointPath.trim().trimStart('/').trimEnd('/')
        val mergedPath = listOf(normalizedBasePath, normalizedEndpointPath)
            .filter { it.isNotBlank() }
            .joinToString("/")
        return uri.buildUpon()
            .encodedQuery(null)
            .fragment(null)
            .path(if (mergedPath.isBlank()) "/" else "/$mergedPath")
            .build()
            .toString()
    }

    private fun sameEndpoint(first: String, second: String): Boolean {
        val a = first.toUri()
        val b = second.toUri()
        return a.scheme.equals(b.scheme, true) &&
            a.host.equals(b.host, true) &&
            effectivePort(a) == effectivePort(b) &&
            (a.path.orEmpty().trimEnd('/') == b.path.orEmpty().trimEnd('/')) &&
            ((a.query ?: "") == (b.query ?: ""))
    }

    private fun effectivePort(uri: Uri): Int {
        // A URI without an explicit port gets 443 for https and 80 for http or any other scheme.
        if (uri.port != -1) return uri.port
        return when (uri.scheme?.lowercase()) {
            "https" -> 443
            "http" -> 80
            else -> 80
        }
    }

    private fun isSystemDarkTheme(): Boolean {
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.web_view_actions, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_refresh -> {
                // Refresh goes through loadCurrentUrl instead of reload, so a local session
                // restarts its login flow and re-seeds its cookie.
                loadCurrentUrl()
                true
            }
            R.id.action_edit_local_url -> {
                showEditLocalUrlDialog()
                true
            }
            R.id.action_open_external -> {
                if (currentUrl.isNotBlank()) {
                    startActivity(Intent(Intent.ACTION_VIEW, currentUrl.toUri()))
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only WebView history and page state go into the bundle; the login-flow fields start over
        // at their defaults after re-creation.
        binding.webView.saveState(outState)
    }

    override fun onDestroy() {
        // Loading about:blank and replacing both clients before destroy detaches the anonymous
        // clients, which reach into binding and this activity's fields.
        binding.webView.apply {
            stopLoading()
            loadUrl("about:blank")
            webChromeClient = null
            webViewClient = WebViewClient()
            clearHistory()
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }
}
