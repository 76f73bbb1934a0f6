package tv.zenbetix.voicistars.ui.activity

import com.google.a.c.a_2

import tv.zenbetix.voicistars.data.model.OnboardingItem

// Type token describing a list of onboarding items
class SplashActivitySetupOnboardingPagerItemsTypeClosure : a_2<List<OnboardingItem>>()
