/*
 * Renders the two outcome screens of a lookbook quiz. Each is a full-size column centred on both
 * axes, with a width-filling image above a text block. QuizCorrectView and QuizIncorrectView
 * choose the drawable, then hand off to CorrectInfo or IncorrectInfo. Those load string resources
 * and lay them out through the shared ResultTitle and ResultDescription, with fixed spacers in
 * between. Only the correct path takes data: the kicks count, which drives the title's plural
 * lookup.
 */
package com.melmetro.compose.lookbook

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.melmetro.compose.R
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.body
import com.melmetro.compose.theme.subsectionOrBannerTitle

/**
 * kicks goes to CorrectInfo unchanged and is not range-checked, so zero or a negative count
 * reaches the plural lookup as is.
 */
@Composable
fun QuizCorrectView(
    kicks: Int
) {
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Fit keeps the drawable's aspect ratio while filling the width, so the image's height
        // follows its proportions.
        Image(
            painter = painterResource(R.drawable.ic_right),
            contentDescription = "quiz correct image",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Fit,
        )

        CorrectInfo(
            kicks
        )
    }
}

@Composable
@Preview(name = "QuizCorrectView Preview")
fun QuizCorrectViewPreview() {
    MelmetroTheme {
        // With 5, the preview shows the title in the plural form the current locale uses for 5.
        QuizCorrectView(
            5
        )
    }
}

@Composable
fun QuizIncorrectView() {
    // Same layout as the correct screen; only the drawable, its description and the info block
    // differ.
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_wrong),
            contentDescription = "quiz incorrect image",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Fit,
        )

        IncorrectInfo()
    }
}

@Composable
@Preview(name = "QuizIncorrectView Preview")
fun QuizIncorrectViewPreview() {
    MelmetroTheme {
        QuizIncorrectView()
    }
}

/**
 * The fixed 212dp width makes long titles wrap into a narrow centred block instead of spanning the
 * screen.
 */
@Composable
fun ResultTitle(text: String){
    Text(
        text = text,
        modifier = Modifier.width(212.dp),
        style = MaterialTheme.typography.subsectionOrBannerTitle(),
        textAlign = TextAlign.Center,
    )
}

/**
 * At 246dp, descriptions wrap in a slightly wider column than the title above them.
 */
@Composable
fun ResultDescription(text: String){
    Text(
        text = text,
        modifier = Modifier.width(246.dp),
        style = MaterialTheme.typography.body(),
        textAlign = TextAlign.Center,
    )
}

@Composable
fun CorrectInfo(
    kicks: Int
){
    // kicks is passed twice to getQuantityString: first to pick the plural form, then as the
    // format argument that fills its placeholder.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Plural title chosen by the number of kicks earned
        val title = LocalContext.current.resources.getQuantityString(R.plurals.quiz_correct_title, kicks, kicks)
        val des = stringResource(id = R.string.quiz_correct_des)

        ResultTitle(title)

        Spacer(modifier = Modifier.height(16.dp))

        ResultDescription(text = des)

        Spacer(modifier = Modifier.height(28.dp))
    }
}

@Composable
fun IncorrectInfo(){
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val title = stringResource(id = R.string.quiz_incorrect_title)
        val des = stringResource(id = R.string.quiz_incorrect_des)

        ResultTitle(title)

        // The spacer heights differ by outcome: 16dp and 28dp on the correct screen, 24dp and 36dp
        // here.
        Spacer(modifier = Modifier.height(24.dp))

        ResultDescription(text = des)

        Spacer(modifier = Modifier.height(36.dp))
    }
}
