/*
 * Renders the rewards mall start page as one full-size column: a button that pushes the screen2
 * route, four images loaded asynchronously from remote addresses that share the leftover height,
 * and a large caption.
 */
package com.melmetro.app.compose.rm

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter

@Composable
fun RewardsMallHome(navHostController: NavHostController) {
  Column(modifier = Modifier.fillMaxSize()) {
    // Navigates through the controller shared with RewardsMall, pushing screen2 onto its back
    // stack.
    TextButton(onClick = {
      navHostController.navigate("screen2")
    }) {
      Text("Screen2")
    }
    // weight(1f) on all four images splits whatever height the button and caption leave equally,
    // so each gets one quarter; for example, 800 leftover pixels give 200 each.
    Image(
        painter = rememberAsyncImagePainter("https://media1.tenor.com/images/57a5668ae3c0ca5a55d9912631178bac/tenor.gif"),
        contentDescription = "I am enivitable",
        modifier = Modifier.fillMaxWidth().weight(1f)
    )
    Image(
        painter = rememberAsyncImagePainter("https://media1.tenor.com/images/aea8de4db864875f8c08f2eadcecac8f/tenor.gif"),
        contentDescription = "I am enivitable",
        modifier = Modifier.fillMaxWidth().weight(1f)
    )
    Image(
        painter = rememberAsyncImagePainter("https://media1.tenor.com/images/28e40b254b7d73a58673b44ffca0d1dc/tenor.gif"),
        contentDescription = "I am enivitable",
        modifier = Modifier.fillMaxWidth().weight(1f)
    )
    Image(
        painter = rememberAsyncImagePainter("https://media1.tenor.com/images/cf41252e946344939cad02fd6a03806b/tenor.gif"),
        contentDescription = "I am enivitable",
        modifier = Modifier.fillMaxWidth().weight(1f)
    )
    // Has no weight, so it is measured before the images and keeps its full height.
    Text(
        text = "I am... Composable",
        modifier = Modifier.fillMaxWidth(),
        fontSize = 30.sp
    )
  }
}
