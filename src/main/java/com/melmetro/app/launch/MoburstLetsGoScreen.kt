package com.melmetro.app.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.databinding.MoburstLetsGoBinding
import app.databinding.MoburstLetsGoItemBinding
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen

/**
 * First screen of first use: a carousel of what the app offers that turns by itself, a button that
 * starts the tour, and a link to sign in for those who already have an account.
 */
class MoburstLetsGoScreen : AppScreen() {
    private lateinit var binding: MoburstLetsGoBinding
    private lateinit var carousel: CarouselViewModel
    private var firstUseController: FirstUseControllerV2? = null

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        firstUseController = screenGlobals.firstUseControllerV2
    }

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        carousel = ViewModelProvider(this).get(CarouselViewModel::class.java)
        binding = MoburstLetsGoBinding.inflate(inflater, container, false)
        binding.setPageData(carousel)
        binding.lifecycleOwner = viewLifecycleOwner

        val pages = carousel.pageModels
        binding.pager.adapter = PageAdapter(pages)
        carousel.currentIndex.observe(viewLifecycleOwner) { index ->
            if (pages.isNotEmpty()) {
                binding.pager.currentItem = (index ?: 0) % pages.size
            }
        }
        binding.goButton.setOnClickListener { firstUseController?.gotoNextScreen() }
        binding.switchButton.setOnClickListener { goToScreen(MoburstSignInScreen::class.java, null) }
        return binding.root
    }

    override fun onScreenDidShow() {
        if (::carousel.isInitialized) {
            carousel.startAutoAdvance()
        }
    }

    override fun onScreenWillHide() {
        if (::carousel.isInitialized) {
            carousel.stopAutoAdvance()
        }
    }

    override fun onBackPressed(): AppScreen.BackPressedState {
        return AppScreen.BackPressedState.PERFORM_ACTIVITY_BACK
    }

    private class PageHolder(val item: MoburstLetsGoItemBinding) : RecyclerView.ViewHolder(item.root)

    private class PageAdapter(private val pages: List<CarouselViewModel.PageDataModel>) : RecyclerView.Adapter<PageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val item = MoburstLetsGoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PageHolder(item)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val page = pages[position]
            holder.item.backgroundImage.setImageResource(page.getImgBackgroundResId())
            holder.item.foregroundImage.setImageResource(page.getImgForegroundResId())
            holder.item.title.text = page.getTitleText()
            holder.item.description.text = page.getDescriptionText()
            holder.item.description.visibility = if (page.getDescriptionText().isEmpty()) View.GONE else View.VISIBLE
        }

        override fun getItemCount(): Int = pages.size
    }
}
