/*
 * Debug screen for linking a retailer account through BlinkAccountLinkingViewModel and inspecting
 * the scan results that follow. BlinkAccountLinkingDebugView collects the view model's state and
 * builds one Box: a lazy list whose content depends on whether an account is linked, then the
 * login dialog, an embedded exception view and a loading overlay. Layers declared later in the Box
 * draw above earlier ones. Picking a retailer stores it in the view model and opens LoginDialog,
 * whose credentials go to viewModel.login. ScanResults shows the remaining order count, the order
 * UUID and the product names from the same state.
 */
package com.melmetro.app.debug.blink

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.microblink.core.ScanResults
import com.melmetro.compose.common.FullScreenLoading

@Composable
fun BlinkAccountLinkingDebugView(
    viewModel: BlinkAccountLinkingViewModel = viewModel(),
    modifier: Modifier = Modifier,
    onCopyUuid: (String?) -> Unit
) {
    // Every section below reads this one state snapshot, and the screen recomposes each time the
    // view model emits a new state.
    val state by viewModel.state.collectAsState()
    // This flag is local UI state rather than part of the view model's state, and because it uses
    // remember rather than rememberSaveable it resets on a configuration change.
    var isLoginDialogShowing by remember { mutableStateOf(false) }

    Box(modifier = Modifier) {
        LazyColumn(
            modifier = Modifier,
            contentPadding = PaddingValues(16.dp),
        ) {
            // Text, buttons and error message sit in a single item, so they scroll together as one
            // unit.
            state.linkedAccount?.let { account ->
                item {
                    Text(
                        text = "Linked Account: $account",
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Both account actions are disabled while state.loading is true, so neither
                    // request can be started again until the current one finishes.
                    Button(
                        onClick = { viewModel.clearOrderHistory(account) },
                        enabled = !state.loading,
                        content = { Text(text = "Clear Order History") }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(
                        onClick = { viewModel.loadOrders(account) },
                        enabled = !state.loading,
                        content = { Text(text = "Load Orders") }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The error text is only rendered inside this linked-account block, so it is
                    // not shown while no account is linked.
                    state.error?.let { errorMessage ->
                        Text(text = "Error: $errorMessage")
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }

            // The scan results section does not depend on linkedAccount and appears whenever
            // scanResults is non-null.
            state.scanResults?.let { scanResults ->
                item {
                    ScanResults(
                        scanResults=scanResults,
                        state=state,
                        onCopyUuid=onCopyUuid,
                    )
                }
            }

            // Retailer buttons appear only while no account is linked; once state.linkedAccount is set
            // the list is replaced by the account actions above.
            if (state.linkedAccount == null) {
                // No key is given, so items are identified by their position in state.retailers.
                items(state.retailers) { retailer ->
                    Button(
                        onClick = {
                            isLoginDialogShowing = true
                            viewModel.setSelectedRetailer(retailer = retailer)
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = retailer.name)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }

        if (isLoginDialogShowing) {
            // The dialog closes right after login is requested, without waiting for a result;
            // failures surface through state.error or exceptionView instead.
            LoginDialog(
                modifier = Modifier.align(Alignment.Center),
                onLogin={ username, password ->
                    viewModel.login(username, password)
                    isLoginDialogShowing = false
                },
                onDismiss={ isLoginDialogShowing=false },
            )
        }

        // The View held in state is embedded as it is. The factory runs only when this AndroidView
        // first enters composition, and the view draws above the list because it is declared after
        // it.
        state.accountLinkingExceptionView?.let {
            AndroidView(
                factory = { _ -> it },
            )
        }

        // The loading overlay is declared last, so it covers everything else in the Box while a
        // request is running.
        if (state.loading) {
            FullScreenLoading()
        }
    }
}

@Composable
fun LoginDialog(
    modifier: Modifier = Modifier,
    onLogin: (String, String) -> Unit,
    onDismiss: () -> Unit
) {
    // These fields live only as long as the dialog is in composition. Closing it discards whatever
    // was typed, and reopening it starts with empty fields.
    var username by remember { mutableStateOf(TextFieldValue()) }
    var password by remember { mutableStateOf(TextFieldValue()) }

    // A back press or a tap outside the dialog triggers onDismissRequest, which the caller uses to
    // hide the dialog.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = modifier.padding(16.dp),
            shape = RoundedCornerShape(8.dp),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TextField(
                    value = username,
                    onValueChange = { username = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Username") }
                )
                Spacer(modifier = Modifier.height(16.dp))
                TextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Only the plain text of each field is passed on, without the selection, and empty
                // fields arrive as empty strings.
                Button(
                    onClick = { onLogin(username.text, password.text) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(50.dp),
                    content={ Text(text="Login") }
                )
            }
        }
    }
}

/**
 * The scanResults parameter has the imported Microblink ScanResults type, not the type of this
 * composable that shares its name.
 */
@Composable
fun ScanResults(
    scanResults: ScanResults,
    state: BlinkAccountLinkingScreenState,
    onCopyUuid: (String?) -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier=Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Remaining order count:")
                Spacer(modifier = Modifier.width(8.dp))
                // This value comes from the screen state, not from scanResults.
                Text(text = state.remainingOrders.toString())
                Spacer(modifier = Modifier.width(8.dp))
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Order UUID:")
                Spacer(modifier = Modifier.width(8.dp))
                // When orderUuid is null, toString renders the literal text null here.
                Text(text = state.orderUuid.toString())
                Spacer(modifier = Modifier.width(8.dp))
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Copying is handled by the caller, which receives the raw orderUuid, possibly null,
            // rather than the displayed string.
            Button(
                onClick = { onCopyUuid(state.orderUuid) },
                content={ Text(text="Copy Order UUID") }
            )
            Spacer(modifier = Modifier.height(8.dp))
            // When products() returns null, the safe call skips the product list entirely, and a
            // null product name is shown as the text null.
            scanResults.products()?.forEach { productData ->
                Text(text = productData.productName().toString())
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}
