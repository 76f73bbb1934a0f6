package tv.zenbetix.voicistars.ui.activity

import com.google.gson.reflect.TypeToken

import tv.zenbetix.voicistars.data.model.OnboardingItem

// Type token describing a list of onboarding items
class SplashActivitySetupOnboardingPagerItemsTypeClosure : TypeToken<List<OnboardingItem>>()
