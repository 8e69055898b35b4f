/*
 * Builds a fixed-width lookbook tile in Jetpack Compose from a LookbookConfiguratorBinding. The
 * tile stacks an optional rounded image header with play and viewed overlays, sponsor and ad
 * titles, and a row that pairs an uppercased type pill with kick text. LookbookTile reads the
 * binding once and decides which child composables to emit, and a blank string drops its section
 * entirely rather than leaving empty space. The child composables only apply theme typography,
 * shapes and colours, and each preview renders one piece inside MelmetroTheme.
 */
package com.melmetro.compose.lookbook

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.R
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.body
import com.melmetro.compose.theme.fourteenMediumBlue
import com.melmetro.compose.theme.fourteenMediumGray4
import com.melmetro.compose.theme.tenExtraBoldWhite
import app.lookbook.model.LookbookConfiguratorBinding
import com.melmetro.models.LookbookTileType
import java.util.Locale

@Composable
fun AdTitle(
  text: String
) {
  // Only bottom padding is set here, because the gap above comes from SponsorTitle's vertical
  // padding whenever a sponsor is shown.
  Text(
    text = text,
    modifier = Modifier.padding(bottom = 8.dp),
    style = MaterialTheme.typography.body()
  )
}

@Preview(name = "AdTitle Preview")
@Composable
fun AdTitlePreview() {
  MelmetroTheme {
    AdTitle(text = "Lookbook content title")
  }
}

@Composable
fun KickText(
  text: String
) {
  Text(
    text = text,
    style = MaterialTheme.typography.fourteenMediumBlue()
  )
}

@Preview(name = "KickText Preview")
@Composable
fun KickTextPreview() {
  MelmetroTheme {
    KickText(text = "5k Kicks")
  }
}

@Composable
fun LookbookTile(
  model: LookbookConfiguratorBinding,
  modifier: Modifier = Modifier
) {

  val adTitle = model.adTitle
  val imageUrl = model.imageUrl
  val sponsorTitle = model.sponsorTitle
  val kickText = model.kickText
  val type = model.type
  val isViewed = model.isViewed

  // Padding is applied before width, so the tile takes 184dp (8 + 168 + 8) across, while its
  // content column is 168dp wide.
  Surface(
    modifier = modifier
      .padding(horizontal = 8.dp)
      .width(168.dp)
  ) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // isNotBlank is called directly, so imageUrl is non-null here and a whitespace-only URL
      // hides the whole header. TopView's null branch is therefore never taken from this call.
      if (imageUrl.isNotBlank()) {
        TopView(
          imageUrl = imageUrl,
          isVideo = type == LookbookTileType.Video,
          isViewed = isViewed
        )
      }

      // The sponsor, ad title and type row are each checked on their own, so any mix of them can
      // appear and the column simply closes up around missing ones.
      if (sponsorTitle.isNotBlank()) {
        SponsorTitle(text = sponsorTitle)
      }

      if (adTitle.isNotBlank()) {
        AdTitle(text = adTitle)
      }

      // Both conditions are required: a Video tile with "5k Kicks" shows the pill and the text,
      // while a None tile hides the row even if kickText is filled.
      if (kickText.isNotBlank() && type != LookbookTileType.None) {
        Row(
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically
        ) {
          // Locale.ROOT keeps the uppercasing the same on every device, so a Turkish locale cannot
          // turn "i" into a dotted capital.
          val label = type.type.uppercase(Locale.ROOT)
          TypeLabel(text = label)
          Spacer(modifier = Modifier.width(4.dp))
          KickText(text = kickText)
        }
      }
    }
  }
}

@Preview(name = "LookbookTile Preview")
@Composable
fun LookbookTilePreview() {
  MelmetroTheme {
    LookbookTile(
      model = LookbookConfiguratorBinding(
        type = LookbookTileType.Video,
        isViewed = true,
        adTitle = "Test Ad Title",
        sponsorTitle = "Test Sponsor Title",
        kickText = "Test Kick Text",
        imageUrl = "https://images.example/sample_photo.jpg"
      )
    )
  }
}

@Composable
fun SponsorTitle(
  text: String
) {
  Text(
    text = text,
    modifier = Modifier.padding(vertical = 8.dp),
    style = MaterialTheme.typography.fourteenMediumGray4()
  )
}

@Preview(name = "SponsorTitle Preview")
@Composable
fun SponsorTitlePreview() {
  MelmetroTheme {
    SponsorTitle(text = "Sponsor")
  }
}

@Composable
fun TopView(
  modifier: Modifier = Modifier,
  imageUrl: String? = "",
  isVideo: Boolean = false,
  isViewed: Boolean = false
) {
  Surface(
    shape = RoundedCornerShape(8.dp)
  ) {
    // The default "" is non-null, so the Box still renders for it. Only an explicit null skips the
    // content, which leaves an empty rounded Surface.
    if (imageUrl != null) {
      Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
      ) {
        // The image is fixed at 152x84dp, and Crop scales it to cover that box, trimming whatever
        // overflows rather than letterboxing.
        Image(
          painter = rememberAsyncImagePainter(imageUrl),
          contentDescription = "lookbook tile image",
          modifier = Modifier
            .size(
              width = 152.dp,
              height = 84.dp
            ),
          contentScale = ContentScale.Crop
        )

        if (isVideo) {
          // The 44dp icon is a local drawable drawn after the photo, so it paints on top, centred
          // in the Box.
          Image(
            painter = painterResource(id = R.drawable.ic_play_video),
            contentDescription = "Video Play Button",
            modifier = Modifier
              .padding(4.dp)
              .width(44.dp)
              .height(44.dp)
              .align(Alignment.Center),
            contentScale = ContentScale.Fit
          )
        }

        if (isViewed) {
          // ViewedLabel is drawn last, so it overlays both the photo and any play icon. It sits in
          // the Box's top-end corner, inset 8dp.
          ViewedLabel(
            modifier = Modifier
              .align(Alignment.TopEnd)
              .padding(top = 8.dp, end = 8.dp)
          )
        }
      }
    }
  }
}

@Composable
fun TypeLabel(
  text: String
) {
  // CircleShape on a wider-than-tall Surface rounds the short ends fully, giving a pill behind the
  // text.
  Surface(
    shape = CircleShape,
    color = AppColors.navy
  ) {
    Text(
      text = text,
      modifier = Modifier
        .padding(horizontal = 8.dp, vertical = 4.dp),
      style = MaterialTheme.typography.tenExtraBoldWhite()
    )
  }
}

@Preview(name = "TypeLabel Preview")
@Composable
fun TypeLabelPreview() {
  MelmetroTheme {
    TypeLabel(text = "VIDEO")
  }
}

@Composable
fun ViewedLabel(
  modifier: Modifier = Modifier
) {
  Surface(
    modifier = modifier,
    shape = CircleShape,
    color = AppColors.gray5
  ) {
    Text(
      text = "Viewed",
      modifier = Modifier
        .padding(horizontal = 8.dp, vertical = 4.dp),
      style = MaterialTheme.typography.tenExtraBoldWhite()
    )
  }
}
