/*
 * Wraps one inflated layout, R.layout.activity_main, in an object that holds a typed, final
 * reference to each view the code needs, so callers reach those views through fields instead of
 * repeated ID lookups. Control enters through either inflate overload, which inflates the layout
 * and hands the new root to bind, or through bind directly with a tree that was already inflated.
 * bind looks up every required ID in a fixed order and stops at the first one that is absent. If
 * all are found it passes every reference to the private constructor; otherwise it throws a
 * NullPointerException naming the missing ID. After construction nothing in the object changes:
 * every field is final and set once, and getRoot returns the same root LinearLayout that bind
 * received.
 */
package com.bririra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.bririra.app.DashboardChartView;
import com.bririra.app.DashboardTankView;
import com.bririra.app.R;

/**
 * Final class implementing ViewBinding with a private constructor, so every instance comes out of
 * bind, directly or through inflate, and has therefore passed the full set of lookups. A binding
 * keeps every referenced view reachable for as long as the binding itself is reachable, so holding
 * one keeps the whole tree in memory.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot. bind casts its argument to
   * LinearLayout only after every child lookup has succeeded, so a root of another class that is
   * also missing a child reports the missing child first, and the ClassCastException appears only
   * once all children are present.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, final only fixes which view is referenced; the view's text,
   * visibility and listeners stay mutable through the reference. The field is never null once bind
   * has returned.
   */
  @NonNull
  public final TextView actionHintValue;

  /**
   * MaterialButton extends TextView, so setText and setOnClickListener both apply; a listener set
   * through this field stays attached to the view, not to the binding, and lasts as long as the
   * view does.
   */
  @NonNull
  public final MaterialButton actionOffButton;

  /**
   * Has the same type as actionOffButton and is passed to the constructor right after it; because
   * both parameters are MaterialButton, swapping them in bind's argument list would still compile
   * but would bind each field to the other view.
   */
  @NonNull
  public final MaterialButton actionOnButton;

  /**
   * setText(int) on a TextView reads the int as a string resource ID, so a number meant to be
   * shown must be turned into a String first, or the call throws Resources.NotFoundException.
   */
  @NonNull
  public final TextView autoStatusValue;

  @NonNull
  public final TextView autoTimerValue;

  @NonNull
  public final MaterialButton bottomHideCloudAnalysisButton;

  /**
   * Typed LinearLayout, so children can be added and removed at runtime through the ViewGroup
   * methods; views added that way get no field in this binding and must be tracked by the code
   * that adds them.
   */
  @NonNull
  public final LinearLayout cloudActionsContainer;

  /**
   * removeAllViews on this container detaches only its children; the container and this field stay
   * valid and can be filled again.
   */
  @NonNull
  public final LinearLayout cloudActiveAlertsContainer;

  @NonNull
  public final MaterialButton cloudAlertFilterAllButton;

  @NonNull
  public final MaterialButton cloudAlertFilterDangerButton;

  @NonNull
  public final MaterialButton cloudAlertFilterWarningButton;

  @NonNull
  public final LinearLayout cloudAlertPreferenceMatchesContainer;

  /**
   * setVisibility(View.GONE) on a card takes it and everything nested in it out of layout, while
   * View.INVISIBLE keeps its space; fields pointing at views nested inside a hidden card keep
   * working either way.
   */
  @NonNull
  public final MaterialCardView cloudAlertPreferencesCard;

  @NonNull
  public final TextView cloudAlertPreferencesSummaryValue;

  /**
   * The three analysis-day buttons are looked up in field-name order 1Day, 30Day, 7Day, because
   * names are compared character by character, so when both the 30Day and 7Day buttons are missing
   * the 30Day one is reported.
   */
  @NonNull
  public final MaterialButton cloudAnalysis1DayButton;

  @NonNull
  public final MaterialButton cloudAnalysis30DayButton;

  @NonNull
  public final MaterialButton cloudAnalysis7DayButton;

  @NonNull
  public final LinearLayout cloudAnalysisContent;

  @NonNull
  public final MaterialButton cloudAnalysisCustomButton;

  /**
   * MaterialButtonToggleGroup reports its selection through getCheckedButtonId, which returns
   * View.NO_ID when no button in the group is checked, so code reading it must handle that value.
   */
  @NonNull
  public final MaterialButtonToggleGroup cloudAnalysisDaysToggle;

  @NonNull
  public final MaterialCardView cloudAuditCard;

  @NonNull
  public final LinearLayout cloudAuditContainer;

  @NonNull
  public final TextView cloudAverageDailyUsageValue;

  @NonNull
  public final TextView cloudAverageLevelValue;

  @NonNull
  public final TextView cloudConsumptionRateValue;

  @NonNull
  public final MaterialCardView cloudDailyUseCard;

  /**
   * DashboardChartView is this app's own view class; the layout must create that class or a
   * subclass at this ID, and its constructor runs during inflation, so an exception thrown there
   * comes out of inflate before bind is reached.
   */
  @NonNull
  public final DashboardChartView cloudDailyUseChart;

  @NonNull
  public final TextView cloudDailyUseInsightValue;

  @NonNull
  public final LinearLayout cloudDashboardSection;

  @NonNull
  public final TextView cloudDeviceValue;

  @NonNull
  public final MaterialCardView cloudElectricityBillCard;

  @NonNull
  public final TextView cloudElectricityBillValue;

  @NonNull
  public final TextView cloudElectricityHintValue;

  @NonNull
  public final TextView cloudElectricityPricePerUnitValue;

  @NonNull
  public final TextView cloudElectricityPumpPowerValue;

  @NonNull
  public final TextView cloudElectricityRangeValue;

  @NonNull
  public final TextView cloudElectricityRuntimeValue;

  @NonNull
  public final TextView cloudElectricityUnitsValue;

  @NonNull
  public final TextView cloudEmptyForecastValue;

  @NonNull
  public final TextView cloudFeedValue;

  @NonNull
  public final TextView cloudHeroConfidenceValue;

  @NonNull
  public final TextView cloudHeroForecastValue;

  /**
   * A LinearLayout does no recycling, so any children placed here exist as real views, one per
   * child added, and stay in memory until removed.
   */
  @NonNull
  public final LinearLayout cloudHeroInsightList;

  @NonNull
  public final TextView cloudHeroNextStepValue;

  @NonNull
  public final TextView cloudHeroPriorityPill;

  /**
   * MaterialCardView extends FrameLayout, so direct children stack on top of one another unless
   * the layout nests its own container inside the card.
   */
  @NonNull
  public final MaterialCardView cloudHeroSummaryCard;

  @NonNull
  public final TextView cloudHeroWhyValue;

  @NonNull
  public final TextView cloudHomeStatusHint;

  @NonNull
  public final TextView cloudHomeStatusValue;

  @NonNull
  public final MaterialCardView cloudHourlyPatternCard;

  @NonNull
  public final DashboardChartView cloudHourlyPatternChart;

  @NonNull
  public final TextView cloudHourlyPatternInsightValue;

  /**
   * Named like a card but typed LinearLayout, and bind's cast follows the type, so the layout must
   * hold a LinearLayout or subclass at this ID; a MaterialCardView there would fail the cast
   * because it is a FrameLayout.
   */
  @NonNull
  public final LinearLayout cloudInsightGroupsCard;

  @NonNull
  public final MaterialCardView cloudKeyMetricsCard;

  @NonNull
  public final TextView cloudLastUpdateValue;

  @NonNull
  public final MaterialCardView cloudLatestDeviceCard;

  @NonNull
  public final TextView cloudLatestDeviceMetaValue;

  @NonNull
  public final TextView cloudLatestDeviceValue;

  /**
   * setChecked on a SwitchMaterial notifies any OnCheckedChangeListener already set, so restoring
   * a stored state through setChecked after the listener is attached runs that listener as if the
   * user had toggled the switch.
   */
  @NonNull
  public final SwitchMaterial cloudLeakAlertsSwitch;

  @NonNull
  public final MaterialCardView cloudLegacyNarrativeCard;

  /**
   * getText returns the current Editable; when nothing has been typed its text is empty, and
   * parsing that with Integer.parseInt or Double.parseDouble throws NumberFormatException.
   */
  @NonNull
  public final TextInputEditText cloudLowThresholdInput;

  @NonNull
  public final TextView cloudLowestUsageDayValue;

  @NonNull
  public final MaterialButton cloudManageServicesButton;

  @NonNull
  public final LinearLayout cloudObservationsContainer;

  /**
   * TextInputEditText extends EditText, so input types and text watchers work on it as on any
   * EditText; bind casts to this exact type, so a plain EditText at this ID would fail the cast.
   */
  @NonNull
  public final TextInputEditText cloudOverflowThresholdInput;

  @NonNull
  public final TextView cloudPeakUsageDayValue;

  @NonNull
  public final MaterialCardView cloudPumpActivityCard;

  @NonNull
  public final DashboardChartView cloudPumpActivityChart;

  @NonNull
  public final TextView cloudPumpActivityInsightValue;

  @NonNull
  public final TextView cloudRangeValue;

  @NonNull
  public final TextView cloudRegisteredDevicesValue;

  @NonNull
  public final MaterialCardView cloudRelayQueueCard;

  @NonNull
  public final TextView cloudRelayQueueValue;

  @NonNull
  public final MaterialButton cloudSaveAlertPreferencesButton;

  @NonNull
  public final MaterialCardView cloudServiceAlertCountCard;

  @NonNull
  public final TextView cloudServiceAlertCountMetricValue;

  /**
   * A second MaterialButtonToggleGroup, looked up independently of cloudAnalysisDaysToggle;
   * nothing in this class ties buttons to either group, so which buttons each one holds is decided
   * by the layout alone.
   */
  @NonNull
  public final MaterialButtonToggleGroup cloudServiceAlertFilterToggle;

  @NonNull
  public final MaterialCardView cloudServiceAlertsCard;

  @NonNull
  public final MaterialCardView cloudServiceViewCard;

  @NonNull
  public final TextView cloudServiceViewHint;

  @NonNull
  public final LinearLayout cloudShortcutRow;

  @NonNull
  public final TextView cloudSyncStatusValue;

  @NonNull
  public final TextView cloudSyncUpdatedValue;

  /**
   * A second SwitchMaterial; it is found by its own ID and shares no state with
   * cloudLeakAlertsSwitch through this class.
   */
  @NonNull
  public final SwitchMaterial cloudSystemAlertsSwitch;

  @NonNull
  public final MaterialCardView cloudTankTrendCard;

  @NonNull
  public final DashboardChartView cloudTankTrendChart;

  @NonNull
  public final TextView cloudTankTrendInsightValue;

  @NonNull
  public final TextView cloudTomorrowForecastValue;

  @NonNull
  public final TextView cloudTrendMetricValue;

  @NonNull
  public final TextView cloudUsageChangeValue;

  @NonNull
  public final TextView cloudUsageRateValue;

  @NonNull
  public final TextView cloudViewerPill;

  @NonNull
  public final MaterialCardView criticalAlertCard;

  @NonNull
  public final TextView criticalAlertConfidence;

  @NonNull
  public final TextView criticalAlertMessage;

  @NonNull
  public final TextView criticalAlertReason;

  @NonNull
  public final MaterialButton criticalAlertReportButton;

  @NonNull
  public final TextView criticalAlertTitle;

  @NonNull
  public final MaterialCardView customerSupportCard;

  @NonNull
  public final TextView customerSupportMessage;

  @NonNull
  public final MaterialButton customerSupportPrimaryButton;

  @NonNull
  public final MaterialButton customerSupportSecondaryButton;

  @NonNull
  public final LinearLayout customerSupportSecondaryRow;

  @NonNull
  public final MaterialButton customerSupportTertiaryButton;

  @NonNull
  public final TextView customerSupportTitle;

  /**
   * NestedScrollView allows only one direct child and throws IllegalStateException when a second
   * is added, so new content belongs inside that child rather than on this view.
   */
  @NonNull
  public final NestedScrollView dashboardScrollView;

  @NonNull
  public final MaterialButton enterElectricityDetailsButton;

  @NonNull
  public final TextView footerMetaValue;

  /**
   * Typed ImageView, so the lookup also accepts subclasses such as ImageButton at this ID.
   */
  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final TextView headerStatusValue;

  @NonNull
  public final TextView healthExplanationValue;

  @NonNull
  public final TextView healthValue;

  @NonNull
  public final TextView lastCheckedValue;

  @NonNull
  public final TextView levelStatusPill;

  @NonNull
  public final TextView levelValue;

  @NonNull
  public final TextView levelVolumeValue;

  @NonNull
  public final LinearLayout liveOverviewContent;

  @NonNull
  public final TextView liveOverviewTitle;

  @NonNull
  public final MaterialCardView mainSensorCard;

  @NonNull
  public final LinearLayout mainSensorStatusCell;

  /**
   * Declared as plain View, so bind's cast accepts any view class the layout puts at this ID, and
   * only View methods are reachable through the field.
   */
  @NonNull
  public final View mainSourceStatusDivider;

  @NonNull
  public final MaterialCardView mainTankCard;

  @NonNull
  public final TextView mainTankVolumeInline;

  /**
   * DashboardTankView is also this app's own class; the field keeps its full type, so that class's
   * own methods can be called without a cast.
   */
  @NonNull
  public final DashboardTankView mainTankWaveView;

  /**
   * TabLayout.getSelectedTabPosition returns -1 when no tab is selected, which includes a
   * TabLayout with no tabs added yet.
   */
  @NonNull
  public final TabLayout modeTabs;

  @NonNull
  public final TextView modeValue;

  @NonNull
  public final TextView notificationBadgeValue;

  /**
   * ImageButton is a subclass of ImageView, so the stricter type here means a plain ImageView at
   * this ID fails the cast in bind, while an ImageButton would satisfy an ImageView field.
   */
  @NonNull
  public final ImageButton notificationButton;

  @NonNull
  public final MaterialButton openCloudPasswordButton;

  @NonNull
  public final TextView powerSavedValue;

  @NonNull
  public final TextView pumpValue;

  @NonNull
  public final TextView sectionDeviceId;

  @NonNull
  public final TextView sectionLabel;

  @NonNull
  public final TextView sectionSourceType;

  @NonNull
  public final TextView sectionSubtitle;

  @NonNull
  public final TextView sectionTitle;

  @NonNull
  public final TextView sensorCardValue;

  @NonNull
  public final TextView sensorDetailValue;

  @NonNull
  public final MaterialCardView sensorDistanceCard;

  @NonNull
  public final TextView sensorDistanceValue;

  @NonNull
  public final TextView sensorSectionTitle;

  @NonNull
  public final TextView sensorValue;

  @NonNull
  public final MaterialButton signInButton;

  @NonNull
  public final MaterialCardView sourceDistanceCard;

  @NonNull
  public final TextView sourceDistanceValue;

  @NonNull
  public final MaterialCardView sourceSensorCard;

  @NonNull
  public final TextView sourceSensorCardValue;

  @NonNull
  public final LinearLayout sourceSensorStatusCell;

  @NonNull
  public final TextView sourceSensorValue;

  @NonNull
  public final MaterialCardView sourceTankCard;

  @NonNull
  public final View sourceTankFillBottom;

  /**
   * Plain View; changing fields of the object returned by getLayoutParams does not by itself
   * re-measure the view, so a new height takes effect only after setLayoutParams or requestLayout.
   */
  @NonNull
  public final View sourceTankFillTop;

  @NonNull
  public final TextView sourceTankLevelInline;

  @NonNull
  public final LinearLayout sourceTankVisualGroup;

  @NonNull
  public final TextView sourceTankVolumeInline;

  @NonNull
  public final DashboardTankView sourceTankWaveView;

  @NonNull
  public final View sourceWifiStatusDivider;

  @NonNull
  public final TextView statusHeadline;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final TextView suggestionValue;

  @NonNull
  public final View tankFillBottom;

  /**
   * Plain View like sourceTankFillTop; the two are separate views under separate IDs and share no
   * state through this class.
   */
  @NonNull
  public final View tankFillTop;

  @NonNull
  public final TextView tankLevelInline;

  @NonNull
  public final MaterialButton toggleCloudAnalysisButton;

  @NonNull
  public final MaterialCardView usageInsightsCard;

  @NonNull
  public final TextView usageSectionTitle;

  @NonNull
  public final TextView usageTodayValue;

  @NonNull
  public final TextView waterAvailabilityValue;

  @NonNull
  public final TextView waterOverviewGreetingValue;

  @NonNull
  public final TextView waterSavedValue;

  @NonNull
  public final MaterialCardView wifiCard;

  @NonNull
  public final TextView wifiCardValue;

  @NonNull
  public final LinearLayout wifiStatusCell;

  /**
   * Last field by name and therefore the last lookup in bind; a tree missing only this ID passes
   * every other check before the error is thrown.
   */
  @NonNull
  public final TextView wifiValue;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView actionHintValue,
      @NonNull MaterialButton actionOffButton, @NonNull MaterialButton actionOnButton,
      @NonNull TextView autoStatusValue, @NonNull TextView autoTimerValue,
      @NonNull MaterialButton bottomHideCloudAnalysisButton,
      @NonNull LinearLayout cloudActionsContainer,
      @NonNull LinearLayout cloudActiveAlertsContainer,
      @NonNull MaterialButton cloudAlertFilterAllButton,
      @NonNull MaterialButton cloudAlertFilterDangerButton,
      @NonNull MaterialButton cloudAlertFilterWarningButton,
      @NonNull LinearLayout cloudAlertPreferenceMatchesContainer,
      @NonNull MaterialCardView cloudAlertPreferencesCard,
      @NonNull TextView cloudAlertPreferencesSummaryValue,
      @NonNull MaterialButton cloudAnalysis1DayButton,
      @NonNull MaterialButton cloudAnalysis30DayButton,
      @NonNull MaterialButton cloudAnalysis7DayButton,
      @NonNull LinearLayout cloudAnalysisContent,
      @NonNull MaterialButton cloudAnalysisCustomButton,
      @NonNull MaterialButtonToggleGroup cloudAnalysisDaysToggle,
      @NonNull MaterialCardView cloudAuditCard, @NonNull LinearLayout cloudAuditContainer,
      @NonNull TextView cloudAverageDailyUsageValue, @NonNull TextView cloudAverageLevelValue,
      @NonNull TextView cloudConsumptionRateValue, @NonNull MaterialCardView cloudDailyUseCard,
      @NonNull DashboardChartView cloudDailyUseChart,
      @NonNull TextView cloudDailyUseInsightValue,
      @NonNull LinearLayout cloudDashboardSection, @NonNull TextView cloudDeviceValue,
      @NonNull MaterialCardView cloudElectricityBillCard,
      @NonNull TextView cloudElectricityBillValue,
      @NonNull TextView cloudElectricityHintValue,
      @NonNull TextView cloudElectricityPricePerUnitValue,
      @NonNull TextView cloudElectricityPumpPowerValue,
      @NonNull TextView cloudElectricityRangeValue,
      @NonNull TextView cloudElectricityRuntimeValue,
      @NonNull TextView cloudElectricityUnitsValue, @NonNull TextView cloudEmptyForecastValue,
      @NonNull TextView cloudFeedValue, @NonNull TextView cloudHeroConfidenceValue,
      @NonNull TextView cloudHeroForecastValue,
      @NonNull LinearLayout cloudHeroInsightList,
      @NonNull TextView cloudHeroNextStepValue, @NonNull TextView cloudHeroPriorityPill,
      @NonNull MaterialCardView cloudHeroSummaryCard,
      @NonNull TextView cloudHeroWhyValue, @NonNull TextView cloudHomeStatusHint,
      @NonNull TextView cloudHomeStatusValue,
      @NonNull MaterialCardView cloudHourlyPatternCard,
      @NonNull DashboardChartView cloudHourlyPatternChart,
      @NonNull TextView cloudHourlyPatternInsightValue,
      @NonNull LinearLayout cloudInsightGroupsCard,
      @NonNull MaterialCardView cloudKeyMetricsCard,
      @NonNull TextView cloudLastUpdateValue,
      @NonNull MaterialCardView cloudLatestDeviceCard,
      @NonNull TextView cloudLatestDeviceMetaValue,
      @NonNull TextView cloudLatestDeviceValue,
      @NonNull SwitchMaterial cloudLeakAlertsSwitch,
      @NonNull MaterialCardView cloudLegacyNarrativeCard,
      @NonNull TextInputEditText cloudLowThresholdInput,
      @NonNull TextView cloudLowestUsageDayValue,
      @NonNull MaterialButton cloudManageServicesButton,
      @NonNull LinearLayout cloudObservationsContainer,
      @NonNull TextInputEditText cloudOverflowThresholdInput,
      @NonNull TextView cloudPeakUsageDayValue,
      @NonNull MaterialCardView cloudPumpActivityCard,
      @NonNull DashboardChartView cloudPumpActivityChart,
      @NonNull TextView cloudPumpActivityInsightValue, @NonNull TextView cloudRangeValue,
      @NonNull TextView cloudRegisteredDevicesValue,
      @NonNull MaterialCardView cloudRelayQueueCard,
      @NonNull TextView cloudRelayQueueValue,
      @NonNull MaterialButton cloudSaveAlertPreferencesButton,
      @NonNull MaterialCardView cloudServiceAlertCountCard,
      @NonNull TextView cloudServiceAlertCountMetricValue,
      @NonNull MaterialButtonToggleGroup cloudServiceAlertFilterToggle,
      @NonNull MaterialCardView cloudServiceAlertsCard,
      @NonNull MaterialCardView cloudServiceViewCard, @NonNull TextView cloudServiceViewHint,
      @NonNull LinearLayout cloudShortcutRow, @NonNull TextView cloudSyncStatusValue,
      @NonNull TextView cloudSyncUpdatedValue,
      @NonNull SwitchMaterial cloudSystemAlertsSwitch,
      @NonNull MaterialCardView cloudTankTrendCard,
      @NonNull DashboardChartView cloudTankTrendChart,
      @NonNull TextView cloudTankTrendInsightValue,
      @NonNull TextView cloudTomorrowForecastValue, @NonNull TextView cloudTrendMetricValue,
      @NonNull TextView cloudUsageChangeValue, @NonNull TextView cloudUsageRateValue,
      @NonNull TextView cloudViewerPill, @NonNull MaterialCardView criticalAlertCard,
      @NonNull TextView criticalAlertConfidence, @NonNull TextView criticalAlertMessage,
      @NonNull TextView criticalAlertReason,
      @NonNull MaterialButton criticalAlertReportButton,
      @NonNull TextView criticalAlertTitle, @NonNull MaterialCardView customerSupportCard,
      @NonNull TextView customerSupportMessage,
      @NonNull MaterialButton customerSupportPrimaryButton,
      @NonNull MaterialButton customerSupportSecondaryButton,
      @NonNull LinearLayout customerSupportSecondaryRow,
      @NonNull MaterialButton customerSupportTertiaryButton,
      @NonNull TextView customerSupportTitle, @NonNull NestedScrollView dashboardScrollView,
      @NonNull MaterialButton enterElectricityDetailsButton,
      @NonNull TextView footerMetaValue, @NonNull ImageView headerLogo,
      @NonNull TextView headerStatusValue, @NonNull TextView healthExplanationValue,
      @NonNull TextView healthValue, @NonNull TextView lastCheckedValue,
      @NonNull TextView levelStatusPill, @NonNull TextView levelValue,
      @NonNull TextView levelVolumeValue, @NonNull LinearLayout liveOverviewContent,
      @NonNull TextView liveOverviewTitle, @NonNull MaterialCardView mainSensorCard,
      @NonNull LinearLayout mainSensorStatusCell, @NonNull View mainSourceStatusDivider,
      @NonNull MaterialCardView mainTankCard, @NonNull TextView mainTankVolumeInline,
      @NonNull DashboardTankView mainTankWaveView, @NonNull TabLayout modeTabs,
      @NonNull TextView modeValue, @NonNull TextView notificationBadgeValue,
      @NonNull ImageButton notificationButton,
      @NonNull MaterialButton openCloudPasswordButton, @NonNull TextView powerSavedValue,
      @NonNull TextView pumpValue, @NonNull TextView sectionDeviceId,
      @NonNull TextView sectionLabel, @NonNull TextView sectionSourceType,
      @NonNull TextView sectionSubtitle, @NonNull TextView sectionTitle,
      @NonNull TextView sensorCardValue, @NonNull TextView sensorDetailValue,
      @NonNull MaterialCardView sensorDistanceCard, @NonNull TextView sensorDistanceValue,
      @NonNull TextView sensorSectionTitle, @NonNull TextView sensorValue,
      @NonNull MaterialButton signInButton, @NonNull MaterialCardView sourceDistanceCard,
      @NonNull TextView sourceDistanceValue, @NonNull MaterialCardView sourceSensorCard,
      @NonNull TextView sourceSensorCardValue,
      @NonNull LinearLayout sourceSensorStatusCell,
      @NonNull TextView sourceSensorValue, @NonNull MaterialCardView sourceTankCard,
      @NonNull View sourceTankFillBottom, @NonNull View sourceTankFillTop,
      @NonNull TextView sourceTankLevelInline, @NonNull LinearLayout sourceTankVisualGroup,
      @NonNull TextView sourceTankVolumeInline, @NonNull DashboardTankView sourceTankWaveView,
      @NonNull View sourceWifiStatusDivider, @NonNull TextView statusHeadline,
      @NonNull TextView statusMessage, @NonNull TextView suggestionValue,
      @NonNull View tankFillBottom, @NonNull View tankFillTop,
      @NonNull TextView tankLevelInline, @NonNull MaterialButton toggleCloudAnalysisButton,
      @NonNull MaterialCardView usageInsightsCard, @NonNull TextView usageSectionTitle,
      @NonNull TextView usageTodayValue, @NonNull TextView waterAvailabilityValue,
      @NonNull TextView waterOverviewGreetingValue, @NonNull TextView waterSavedValue,
      @NonNull MaterialCardView wifiCard, @NonNull TextView wifiCardValue,
      @NonNull LinearLayout wifiStatusCell, @NonNull TextView wifiValue) {
    // Each field is written exactly once here, as final requires; the assignments follow the
    // parameter list and their order has no effect.
    this.rootView = rootView;
    this.actionHintValue = actionHintValue;
    this.actionOffButton = actionOffButton;
    this.actionOnButton = actionOnButton;
    this.autoStatusValue = autoStatusValue;
    this.autoTimerValue = autoTimerValue;
    this.bottomHideCloudAnalysisButton = bottomHideCloudAnalysisButton;
    this.cloudActionsContainer = cloudActionsContainer;
    this.cloudActiveAlertsContainer = cloudActiveAlertsContainer;
    this.cloudAlertFilterAllButton = cloudAlertFilterAllButton;
    this.cloudAlertFilterDangerButton = cloudAlertFilterDangerButton;
    this.cloudAlertFilterWarningButton = cloudAlertFilterWarningButton;
    this.cloudAlertPreferenceMatchesContainer = cloudAlertPreferenceMatchesContainer;
    this.cloudAlertPreferencesCard = cloudAlertPreferencesCard;
    this.cloudAlertPreferencesSummaryValue = cloudAlertPreferencesSummaryValue;
    this.cloudAnalysis1DayButton = cloudAnalysis1DayButton;
    this.cloudAnalysis30DayButton = cloudAnalysis30DayButton;
    this.cloudAnalysis7DayButton = cloudAnalysis7DayButton;
    this.cloudAnalysisContent = cloudAnalysisContent;
    this.cloudAnalysisCustomButton = cloudAnalysisCustomButton;
    this.cloudAnalysisDaysToggle = cloudAnalysisDaysToggle;
    this.cloudAuditCard = cloudAuditCard;
    this.cloudAuditContainer = cloudAuditContainer;
    this.cloudAverageDailyUsageValue = cloudAverageDailyUsageValue;
    this.cloudAverageLevelValue = cloudAverageLevelValue;
    this.cloudConsumptionRateValue = cloudConsumptionRateValue;
    this.cloudDailyUseCard = cloudDailyUseCard;
    this.cloudDailyUseChart = cloudDailyUseChart;
    this.cloudDailyUseInsightValue = cloudDailyUseInsightValue;
    this.cloudDashboardSection = cloudDashboardSection;
    this.cloudDeviceValue = cloudDeviceValue;
    this.cloudElectricityBillCard = cloudElectricityBillCard;
    this.cloudElectricityBillValue = cloudElectricityBillValue;
    this.cloudElectricityHintValue = cloudElectricityHintValue;
    this.cloudElectricityPricePerUnitValue = cloudElectricityPricePerUnitValue;
    this.cloudElectricityPumpPowerValue = cloudElectricityPumpPowerValue;
    this.cloudElectricityRangeValue = cloudElectricityRangeValue;
    this.cloudElectricityRuntimeValue = cloudElectricityRuntimeValue;
    this.cloudElectricityUnitsValue = cloudElectricityUnitsValue;
    this.cloudEmptyForecastValue = cloudEmptyForecastValue;
    this.cloudFeedValue = cloudFeedValue;
    this.cloudHeroConfidenceValue = cloudHeroConfidenceValue;
    this.cloudHeroForecastValue = cloudHeroForecastValue;
    this.cloudHeroInsightList = cloudHeroInsightList;
    this.cloudHeroNextStepValue = cloudHeroNextStepValue;
    this.cloudHeroPriorityPill = cloudHeroPriorityPill;
    this.cloudHeroSummaryCard = cloudHeroSummaryCard;
    this.cloudHeroWhyValue = cloudHeroWhyValue;
    this.cloudHomeStatusHint = cloudHomeStatusHint;
    this.cloudHomeStatusValue = cloudHomeStatusValue;
    this.cloudHourlyPatternCard = cloudHourlyPatternCard;
    this.cloudHourlyPatternChart = cloudHourlyPatternChart;
    this.cloudHourlyPatternInsightValue = cloudHourlyPatternInsightValue;
    this.cloudInsightGroupsCard = cloudInsightGroupsCard;
    this.cloudKeyMetricsCard = cloudKeyMetricsCard;
    this.cloudLastUpdateValue = cloudLastUpdateValue;
    this.cloudLatestDeviceCard = cloudLatestDeviceCard;
    this.cloudLatestDeviceMetaValue = cloudLatestDeviceMetaValue;
    this.cloudLatestDeviceValue = cloudLatestDeviceValue;
    this.cloudLeakAlertsSwitch = cloudLeakAlertsSwitch;
    this.cloudLegacyNarrativeCard = cloudLegacyNarrativeCard;
    this.cloudLowThresholdInput = cloudLowThresholdInput;
    this.cloudLowestUsageDayValue = cloudLowestUsageDayValue;
    this.cloudManageServicesButton = cloudManageServicesButton;
    this.cloudObservationsContainer = cloudObservationsContainer;
    this.cloudOverflowThresholdInput = cloudOverflowThresholdInput;
    this.cloudPeakUsageDayValue = cloudPeakUsageDayValue;
    this.cloudPumpActivityCard = cloudPumpActivityCard;
    this.cloudPumpActivityChart = cloudPumpActivityChart;
    this.cloudPumpActivityInsightValue = cloudPumpActivityInsightValue;
    this.cloudRangeValue = cloudRangeValue;
    this.cloudRegisteredDevicesValue = cloudRegisteredDevicesValue;
    this.cloudRelayQueueCard = cloudRelayQueueCard;
    this.cloudRelayQueueValue = cloudRelayQueueValue;
    this.cloudSaveAlertPreferencesButton = cloudSaveAlertPreferencesButton;
    this.cloudServiceAlertCountCard = cloudServiceAlertCountCard;
    this.cloudServiceAlertCountMetricValue = cloudServiceAlertCountMetricValue;
    this.cloudServiceAlertFilterToggle = cloudServiceAlertFilterToggle;
    this.cloudServiceAlertsCard = cloudServiceAlertsCard;
    this.cloudServiceViewCard = cloudServiceViewCard;
    this.cloudServiceViewHint = cloudServiceViewHint;
    this.cloudShortcutRow = cloudShortcutRow;
    this.cloudSyncStatusValue = cloudSyncStatusValue;
    this.cloudSyncUpdatedValue = cloudSyncUpdatedValue;
    this.cloudSystemAlertsSwitch = cloudSystemAlertsSwitch;
    this.cloudTankTrendCard = cloudTankTrendCard;
    this.cloudTankTrendChart = cloudTankTrendChart;
    this.cloudTankTrendInsightValue = cloudTankTrendInsightValue;
    this.cloudTomorrowForecastValue = cloudTomorrowForecastValue;
    this.cloudTrendMetricValue = cloudTrendMetricValue;
    this.cloudUsageChangeValue = cloudUsageChangeValue;
    this.cloudUsageRateValue = cloudUsageRateValue;
    this.cloudViewerPill = cloudViewerPill;
    this.criticalAlertCard = criticalAlertCard;
    this.criticalAlertConfidence = criticalAlertConfidence;
    this.criticalAlertMessage = criticalAlertMessage;
    this.criticalAlertReason = criticalAlertReason;
    this.criticalAlertReportButton = criticalAlertReportButton;
    this.criticalAlertTitle = criticalAlertTitle;
    this.customerSupportCard = customerSupportCard;
    this.customerSupportMessage = customerSupportMessage;
    this.customerSupportPrimaryButton = customerSupportPrimaryButton;
    this.customerSupportSecondaryButton = customerSupportSecondaryButton;
    this.customerSupportSecondaryRow = customerSupportSecondaryRow;
    this.customerSupportTertiaryButton = customerSupportTertiaryButton;
    this.customerSupportTitle = customerSupportTitle;
    this.dashboardScrollView = dashboardScrollView;
    this.enterElectricityDetailsButton = enterElectricityDetailsButton;
    this.footerMetaValue = footerMetaValue;
    this.headerLogo = headerLogo;
    this.headerStatusValue = headerStatusValue;
    this.healthExplanationValue = healthExplanationValue;
    this.healthValue = healthValue;
    this.lastCheckedValue = lastCheckedValue;
    this.levelStatusPill = levelStatusPill;
    this.levelValue = levelValue;
    this.levelVolumeValue = levelVolumeValue;
    this.liveOverviewContent = liveOverviewContent;
    this.liveOverviewTitle = liveOverviewTitle;
    this.mainSensorCard = mainSensorCard;
    this.mainSensorStatusCell = mainSensorStatusCell;
    this.mainSourceStatusDivider = mainSourceStatusDivider;
    this.mainTankCard = mainTankCard;
    this.mainTankVolumeInline = mainTankVolumeInline;
    this.mainTankWaveView = mainTankWaveView;
    this.modeTabs = modeTabs;
    this.modeValue = modeValue;
    this.notificationBadgeValue = notificationBadgeValue;
    this.notificationButton = notificationButton;
    this.openCloudPasswordButton = openCloudPasswordButton;
    this.powerSavedValue = powerSavedValue;
    this.pumpValue = pumpValue;
    this.sectionDeviceId = sectionDeviceId;
    this.sectionLabel = sectionLabel;
    this.sectionSourceType = sectionSourceType;
    this.sectionSubtitle = sectionSubtitle;
    this.sectionTitle = sectionTitle;
    this.sensorCardValue = sensorCardValue;
    this.sensorDetailValue = sensorDetailValue;
    this.sensorDistanceCard = sensorDistanceCard;
    this.sensorDistanceValue = sensorDistanceValue;
    this.sensorSectionTitle = sensorSectionTitle;
    this.sensorValue = sensorValue;
    this.signInButton = signInButton;
    this.sourceDistanceCard = sourceDistanceCard;
    this.sourceDistanceValue = sourceDistanceValue;
    this.sourceSensorCard = sourceSensorCard;
    this.sourceSensorCardValue = sourceSensorCardValue;
    this.sourceSensorStatusCell = sourceSensorStatusCell;
    this.sourceSensorValue = sourceSensorValue;
    this.sourceTankCard = sourceTankCard;
    this.sourceTankFillBottom = sourceTankFillBottom;
    this.sourceTankFillTop = sourceTankFillTop;
    this.sourceTankLevelInline = sourceTankLevelInline;
    this.sourceTankVisualGroup = sourceTankVisualGroup;
    this.sourceTankVolumeInline = sourceTankVolumeInline;
    this.sourceTankWaveView = sourceTankWaveView;
    this.sourceWifiStatusDivider = sourceWifiStatusDivider;
    this.statusHeadline = statusHeadline;
    this.statusMessage = statusMessage;
    this.suggestionValue = suggestionValue;
    this.tankFillBottom = tankFillBottom;
    this.tankFillTop = tankFillTop;
    this.tankLevelInline = tankLevelInline;
    this.toggleCloudAnalysisButton = toggleCloudAnalysisButton;
    this.usageInsightsCard = usageInsightsCard;
    this.usageSectionTitle = usageSectionTitle;
    this.usageTodayValue = usageTodayValue;
    this.waterAvailabilityValue = waterAvailabilityValue;
    this.waterOverviewGreetingValue = waterOverviewGreetingValue;
    this.waterSavedValue = waterSavedValue;
    this.wifiCard = wifiCard;
    this.wifiCardValue = wifiCardValue;
    this.wifiStatusCell = wifiStatusCell;
    this.wifiValue = wifiValue;
  }

  /**
   * Covariant return narrows ViewBinding's View to LinearLayout, so callers get the root with its
   * real type and no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Always the same object that bind received, not a copy or a new lookup.
    return rootView;
  }

  /**
   * Inflates with no parent; with a null parent LayoutInflater creates no LayoutParams for the
   * root, so layout attributes on the root tag are dropped until the root is added to a parent
   * that assigns its own.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false means the addView branch below is skipped, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for LayoutParams and, when attachToParent is true, as the container the
   * root is added to; attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with true, LayoutInflater.inflate returns the parent
    // instead of the new root, and bind would then search the parent and try to cast it to
    // LinearLayout. Passing parent still lets the inflater build LayoutParams that match the
    // parent's type.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout's own root; a true flag
    // with a null parent reaches parent.addView and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if an ID is missing the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * Accepts any root view already inflated from this layout, whether or not it came from inflate.
   * Each lookup uses ViewBindings.findChildViewById, which returns null when no view under
   * rootView carries the ID; if two views share an ID, the first one the search reaches is bound.
   * Each call repeats every lookup, so bind costs one tree search per required ID.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, when the block is left early, it still holds the ID that
    // failed; it is declared outside the block so the error path after it can read it.
    int id;
    // Labeled block: break missingId jumps past the constructor call straight to the error path,
    // and the block itself can end only by return or break. The label shares its name with the
    // String declared later, which Java allows because labels have their own namespace.
    missingId: {
      // Lookups run in order of field name, not layout order, so when several IDs are missing only
      // the first by name is reported. For example, with both cloudFeedValue and wifiValue absent,
      // cloudFeedValue is reported and wifiValue is never looked up.
      id = R.id.actionHintValue;
      // findChildViewById is generic in its return type, so the cast to TextView happens on
      // assignment; a view of another class at this ID throws ClassCastException here instead of
      // taking the missing-ID path.
      TextView actionHintValue = ViewBindings.findChildViewById(rootView, id);
      // A null result leaves the block with id still equal to R.id.actionHintValue, which the
      // error path turns into its resource name.
      if (actionHintValue == null) {
        break missingId;
      }

      id = R.id.actionOffButton;
      MaterialButton actionOffButton = ViewBindings.findChildViewById(rootView, id);
      if (actionOffButton == null) {
        break missingId;
      }

      id = R.id.actionOnButton;
      MaterialButton actionOnButton = ViewBindings.findChildViewById(rootView, id);
      if (actionOnButton == null) {
        break missingId;
      }

      id = R.id.autoStatusValue;
      TextView autoStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (autoStatusValue == null) {
        break missingId;
      }

      id = R.id.autoTimerValue;
      TextView autoTimerValue = ViewBindings.findChildViewById(rootView, id);
      if (autoTimerValue == null) {
        break missingId;
      }

      id = R.id.bottomHideCloudAnalysisButton;
      MaterialButton bottomHideCloudAnalysisButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomHideCloudAnalysisButton == null) {
        break missingId;
      }

      id = R.id.cloudActionsContainer;
      LinearLayout cloudActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cloudActionsContainer == null) {
        break missingId;
      }

      id = R.id.cloudActiveAlertsContainer;
      LinearLayout cloudActiveAlertsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cloudActiveAlertsContainer == null) {
        break missingId;
      }

      id = R.id.cloudAlertFilterAllButton;
      MaterialButton cloudAlertFilterAllButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudAlertFilterAllButton == null) {
        break missingId;
      }

      id = R.id.cloudAlertFilterDangerButton;
      MaterialButton cloudAlertFilterDangerButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudAlertFilterDangerButton == null) {
        break missingId;
      }

      id = R.id.cloudAlertFilterWarningButton;
      MaterialButton cloudAlertFilterWarningButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudAlertFilterWarningButton == null) {
        break missingId;
      }

      id = R.id.cloudAlertPreferenceMatchesContainer;
      LinearLayout cloudAlertPreferenceMatchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (cloudAlertPreferenceMatchesContainer == null) {
        break missingId;
      }

      id = R.id.cloudAlertPreferencesCard;
      MaterialCardView cloudAlertPreferencesCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudAlertPreferencesCard == null) {
        break missingId;
      }

      id = R.id.cloudAlertPreferencesSummaryValue;
      TextView cloudAlertPreferencesSummaryValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudAlertPreferencesSummaryValue == null) {
        break missingId;
      }

      id = R.id.cloudAnalysis1DayButton;
      MaterialButton cloudAnalysis1DayButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudAnalysis1DayButton == null) {
        break missingId;
      }

      id = R.id.cloudAnalysis30DayButton;
      MaterialButton cloudAnalysis30DayButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudAnalysis30DayButton == null) {
        break missingId;
      }

      id = R.id.cloudAnalysis7DayButton;
      MaterialButton cloudAnalysis7DayButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudAnalysis7DayButton == null) {
        break missingId;
      }

      id = R.id.cloudAnalysisContent;
      LinearLayout cloudAnalysisContent = ViewBindings.findChildViewById(rootView, id);
      if (cloudAnalysisContent == null) {
        break missingId;
      }

      id = R.id.cloudAnalysisCustomButton;
      MaterialButton cloudAnalysisCustomButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudAnalysisCustomButton == null) {
        break missingId;
      }

      // A LinearLayout at this ID would be found and pass a null check, but it would fail the
      // cast, since MaterialButtonToggleGroup is a more specific type.
      id = R.id.cloudAnalysisDaysToggle;
      MaterialButtonToggleGroup cloudAnalysisDaysToggle = ViewBindings.findChildViewById(rootView, id);
      if (cloudAnalysisDaysToggle == null) {
        break missingId;
      }

      id = R.id.cloudAuditCard;
      MaterialCardView cloudAuditCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudAuditCard == null) {
        break missingId;
      }

      id = R.id.cloudAuditContainer;
      LinearLayout cloudAuditContainer = ViewBindings.findChildViewById(rootView, id);
      if (cloudAuditContainer == null) {
        break missingId;
      }

      id = R.id.cloudAverageDailyUsageValue;
      TextView cloudAverageDailyUsageValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudAverageDailyUsageValue == null) {
        break missingId;
      }

      id = R.id.cloudAverageLevelValue;
      TextView cloudAverageLevelValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudAverageLevelValue == null) {
        break missingId;
      }

      id = R.id.cloudConsumptionRateValue;
      TextView cloudConsumptionRateValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudConsumptionRateValue == null) {
        break missingId;
      }

      id = R.id.cloudDailyUseCard;
      MaterialCardView cloudDailyUseCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudDailyUseCard == null) {
        break missingId;
      }

      id = R.id.cloudDailyUseChart;
      // The custom chart class is checked by the same cast as the platform types, so a layout that
      // uses another view class at this ID fails here with ClassCastException.
      DashboardChartView cloudDailyUseChart = ViewBindings.findChildViewById(rootView, id);
      if (cloudDailyUseChart == null) {
        break missingId;
      }

      id = R.id.cloudDailyUseInsightValue;
      TextView cloudDailyUseInsightValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudDailyUseInsightValue == null) {
        break missingId;
      }

      id = R.id.cloudDashboardSection;
      LinearLayout cloudDashboardSection = ViewBindings.findChildViewById(rootView, id);
      if (cloudDashboardSection == null) {
        break missingId;
      }

      id = R.id.cloudDeviceValue;
      TextView cloudDeviceValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudDeviceValue == null) {
        break missingId;
      }

      id = R.id.cloudElectricityBillCard;
      MaterialCardView cloudElectricityBillCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityBillCard == null) {
        break missingId;
      }

      id = R.id.cloudElectricityBillValue;
      TextView cloudElectricityBillValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityBillValue == null) {
        break missingId;
      }

      id = R.id.cloudElectricityHintValue;
      TextView cloudElectricityHintValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityHintValue == null) {
        break missingId;
      }

      id = R.id.cloudElectricityPricePerUnitValue;
      TextView cloudElectricityPricePerUnitValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityPricePerUnitValue == null) {
        break missingId;
      }

      id = R.id.cloudElectricityPumpPowerValue;
      TextView cloudElectricityPumpPowerValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityPumpPowerValue == null) {
        break missingId;
      }

      id = R.id.cloudElectricityRangeValue;
      TextView cloudElectricityRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityRangeValue == null) {
        break missingId;
      }

      id = R.id.cloudElectricityRuntimeValue;
      TextView cloudElectricityRuntimeValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityRuntimeValue == null) {
        break missingId;
      }

      id = R.id.cloudElectricityUnitsValue;
      TextView cloudElectricityUnitsValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudElectricityUnitsValue == null) {
        break missingId;
      }

      id = R.id.cloudEmptyForecastValue;
      TextView cloudEmptyForecastValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudEmptyForecastValue == null) {
        break missingId;
      }

      // Worked case: if this lookup returns null, control leaves the block with id equal to
      // R.id.cloudFeedValue, every later lookup is skipped, and the thrown message ends with
      // id/cloudFeedValue.
      id = R.id.cloudFeedValue;
      TextView cloudFeedValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudFeedValue == null) {
        break missingId;
      }

      id = R.id.cloudHeroConfidenceValue;
      TextView cloudHeroConfidenceValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudHeroConfidenceValue == null) {
        break missingId;
      }

      id = R.id.cloudHeroForecastValue;
      TextView cloudHeroForecastValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudHeroForecastValue == null) {
        break missingId;
      }

      id = R.id.cloudHeroInsightList;
      LinearLayout cloudHeroInsightList = ViewBindings.findChildViewById(rootView, id);
      if (cloudHeroInsightList == null) {
        break missingId;
      }

      id = R.id.cloudHeroNextStepValue;
      TextView cloudHeroNextStepValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudHeroNextStepValue == null) {
        break missingId;
      }

      id = R.id.cloudHeroPriorityPill;
      TextView cloudHeroPriorityPill = ViewBindings.findChildViewById(rootView, id);
      if (cloudHeroPriorityPill == null) {
        break missingId;
      }

      id = R.id.cloudHeroSummaryCard;
      MaterialCardView cloudHeroSummaryCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudHeroSummaryCard == null) {
        break missingId;
      }

      id = R.id.cloudHeroWhyValue;
      TextView cloudHeroWhyValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudHeroWhyValue == null) {
        break missingId;
      }

      id = R.id.cloudHomeStatusHint;
      TextView cloudHomeStatusHint = ViewBindings.findChildViewById(rootView, id);
      if (cloudHomeStatusHint == null) {
        break missingId;
      }

      id = R.id.cloudHomeStatusValue;
      TextView cloudHomeStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudHomeStatusValue == null) {
        break missingId;
      }

      id = R.id.cloudHourlyPatternCard;
      MaterialCardView cloudHourlyPatternCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudHourlyPatternCard == null) {
        break missingId;
      }

      id = R.id.cloudHourlyPatternChart;
      DashboardChartView cloudHourlyPatternChart = ViewBindings.findChildViewById(rootView, id);
      if (cloudHourlyPatternChart == null) {
        break missingId;
      }

      id = R.id.cloudHourlyPatternInsightValue;
      TextView cloudHourlyPatternInsightValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudHourlyPatternInsightValue == null) {
        break missingId;
      }

      id = R.id.cloudInsightGroupsCard;
      // Cast to LinearLayout to match the field type, whatever the name suggests; the null check
      // follows only if the cast succeeds.
      LinearLayout cloudInsightGroupsCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudInsightGroupsCard == null) {
        break missingId;
      }

      id = R.id.cloudKeyMetricsCard;
      MaterialCardView cloudKeyMetricsCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudKeyMetricsCard == null) {
        break missingId;
      }

      id = R.id.cloudLastUpdateValue;
      TextView cloudLastUpdateValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudLastUpdateValue == null) {
        break missingId;
      }

      id = R.id.cloudLatestDeviceCard;
      MaterialCardView cloudLatestDeviceCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudLatestDeviceCard == null) {
        break missingId;
      }

      id = R.id.cloudLatestDeviceMetaValue;
      TextView cloudLatestDeviceMetaValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudLatestDeviceMetaValue == null) {
        break missingId;
      }

      id = R.id.cloudLatestDeviceValue;
      TextView cloudLatestDeviceValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudLatestDeviceValue == null) {
        break missingId;
      }

      id = R.id.cloudLeakAlertsSwitch;
      // Must be a SwitchMaterial or subclass; a plain Switch or SwitchCompat at this ID is a
      // different class and fails the cast.
      SwitchMaterial cloudLeakAlertsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cloudLeakAlertsSwitch == null) {
        break missingId;
      }

      id = R.id.cloudLegacyNarrativeCard;
      MaterialCardView cloudLegacyNarrativeCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudLegacyNarrativeCard == null) {
        break missingId;
      }

      id = R.id.cloudLowThresholdInput;
      // Must be a TextInputEditText; the TextInputLayout that usually wraps one is a LinearLayout,
      // so putting this ID on the wrapper fails the cast.
      TextInputEditText cloudLowThresholdInput = ViewBindings.findChildViewById(rootView, id);
      if (cloudLowThresholdInput == null) {
        break missingId;
      }

      id = R.id.cloudLowestUsageDayValue;
      TextView cloudLowestUsageDayValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudLowestUsageDayValue == null) {
        break missingId;
      }

      id = R.id.cloudManageServicesButton;
      MaterialButton cloudManageServicesButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudManageServicesButton == null) {
        break missingId;
      }

      id = R.id.cloudObservationsContainer;
      LinearLayout cloudObservationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cloudObservationsContainer == null) {
        break missingId;
      }

      id = R.id.cloudOverflowThresholdInput;
      TextInputEditText cloudOverflowThresholdInput = ViewBindings.findChildViewById(rootView, id);
      if (cloudOverflowThresholdInput == null) {
        break missingId;
      }

      id = R.id.cloudPeakUsageDayValue;
      TextView cloudPeakUsageDayValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudPeakUsageDayValue == null) {
        break missingId;
      }

      id = R.id.cloudPumpActivityCard;
      MaterialCardView cloudPumpActivityCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudPumpActivityCard == null) {
        break missingId;
      }

      id = R.id.cloudPumpActivityChart;
      DashboardChartView cloudPumpActivityChart = ViewBindings.findChildViewById(rootView, id);
      if (cloudPumpActivityChart == null) {
        break missingId;
      }

      id = R.id.cloudPumpActivityInsightValue;
      TextView cloudPumpActivityInsightValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudPumpActivityInsightValue == null) {
        break missingId;
      }

      id = R.id.cloudRangeValue;
      TextView cloudRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudRangeValue == null) {
        break missingId;
      }

      id = R.id.cloudRegisteredDevicesValue;
      TextView cloudRegisteredDevicesValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudRegisteredDevicesValue == null) {
        break missingId;
      }

      id = R.id.cloudRelayQueueCard;
      MaterialCardView cloudRelayQueueCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudRelayQueueCard == null) {
        break missingId;
      }

      id = R.id.cloudRelayQueueValue;
      TextView cloudRelayQueueValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudRelayQueueValue == null) {
        break missingId;
      }

      id = R.id.cloudSaveAlertPreferencesButton;
      MaterialButton cloudSaveAlertPreferencesButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudSaveAlertPreferencesButton == null) {
        break missingId;
      }

      id = R.id.cloudServiceAlertCountCard;
      MaterialCardView cloudServiceAlertCountCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceAlertCountCard == null) {
        break missingId;
      }

      id = R.id.cloudServiceAlertCountMetricValue;
      TextView cloudServiceAlertCountMetricValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceAlertCountMetricValue == null) {
        break missingId;
      }

      id = R.id.cloudServiceAlertFilterToggle;
      MaterialButtonToggleGroup cloudServiceAlertFilterToggle = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceAlertFilterToggle == null) {
        break missingId;
      }

      id = R.id.cloudServiceAlertsCard;
      MaterialCardView cloudServiceAlertsCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceAlertsCard == null) {
        break missingId;
      }

      id = R.id.cloudServiceViewCard;
      MaterialCardView cloudServiceViewCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceViewCard == null) {
        break missingId;
      }

      id = R.id.cloudServiceViewHint;
      TextView cloudServiceViewHint = ViewBindings.findChildViewById(rootView, id);
      if (cloudServiceViewHint == null) {
        break missingId;
      }

      id = R.id.cloudShortcutRow;
      LinearLayout cloudShortcutRow = ViewBindings.findChildViewById(rootView, id);
      if (cloudShortcutRow == null) {
        break missingId;
      }

      id = R.id.cloudSyncStatusValue;
      TextView cloudSyncStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudSyncStatusValue == null) {
        break missingId;
      }

      id = R.id.cloudSyncUpdatedValue;
      TextView cloudSyncUpdatedValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudSyncUpdatedValue == null) {
        break missingId;
      }

      id = R.id.cloudSystemAlertsSwitch;
      SwitchMaterial cloudSystemAlertsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cloudSystemAlertsSwitch == null) {
        break missingId;
      }

      id = R.id.cloudTankTrendCard;
      MaterialCardView cloudTankTrendCard = ViewBindings.findChildViewById(rootView, id);
      if (cloudTankTrendCard == null) {
        break missingId;
      }

      id = R.id.cloudTankTrendChart;
      DashboardChartView cloudTankTrendChart = ViewBindings.findChildViewById(rootView, id);
      if (cloudTankTrendChart == null) {
        break missingId;
      }

      id = R.id.cloudTankTrendInsightValue;
      TextView cloudTankTrendInsightValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudTankTrendInsightValue == null) {
        break missingId;
      }

      id = R.id.cloudTomorrowForecastValue;
      TextView cloudTomorrowForecastValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudTomorrowForecastValue == null) {
        break missingId;
      }

      id = R.id.cloudTrendMetricValue;
      TextView cloudTrendMetricValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudTrendMetricValue == null) {
        break missingId;
      }

      id = R.id.cloudUsageChangeValue;
      TextView cloudUsageChangeValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudUsageChangeValue == null) {
        break missingId;
      }

      id = R.id.cloudUsageRateValue;
      TextView cloudUsageRateValue = ViewBindings.findChildViewById(rootView, id);
      if (cloudUsageRateValue == null) {
        break missingId;
      }

      id = R.id.cloudViewerPill;
      TextView cloudViewerPill = ViewBindings.findChildViewById(rootView, id);
      if (cloudViewerPill == null) {
        break missingId;
      }

      id = R.id.criticalAlertCard;
      MaterialCardView criticalAlertCard = ViewBindings.findChildViewById(rootView, id);
      if (criticalAlertCard == null) {
        break missingId;
      }

      id = R.id.criticalAlertConfidence;
      TextView criticalAlertConfidence = ViewBindings.findChildViewById(rootView, id);
      if (criticalAlertConfidence == null) {
        break missingId;
      }

      id = R.id.criticalAlertMessage;
      TextView criticalAlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (criticalAlertMessage == null) {
        break missingId;
      }

      id = R.id.criticalAlertReason;
      TextView criticalAlertReason = ViewBindings.findChildViewById(rootView, id);
      if (criticalAlertReason == null) {
        break missingId;
      }

      id = R.id.criticalAlertReportButton;
      MaterialButton criticalAlertReportButton = ViewBindings.findChildViewById(rootView, id);
      if (criticalAlertReportButton == null) {
        break missingId;
      }

      id = R.id.criticalAlertTitle;
      TextView criticalAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (criticalAlertTitle == null) {
        break missingId;
      }

      id = R.id.customerSupportCard;
      MaterialCardView customerSupportCard = ViewBindings.findChildViewById(rootView, id);
      if (customerSupportCard == null) {
        break missingId;
      }

      id = R.id.customerSupportMessage;
      TextView customerSupportMessage = ViewBindings.findChildViewById(rootView, id);
      if (customerSupportMessage == null) {
        break missingId;
      }

      id = R.id.customerSupportPrimaryButton;
      MaterialButton customerSupportPrimaryButton = ViewBindings.findChildViewById(rootView, id);
      if (customerSupportPrimaryButton == null) {
        break missingId;
      }

      id = R.id.customerSupportSecondaryButton;
      MaterialButton customerSupportSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (customerSupportSecondaryButton == null) {
        break missingId;
      }

      id = R.id.customerSupportSecondaryRow;
      LinearLayout customerSupportSecondaryRow = ViewBindings.findChildViewById(rootView, id);
      if (customerSupportSecondaryRow == null) {
        break missingId;
      }

      id = R.id.customerSupportTertiaryButton;
      MaterialButton customerSupportTertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (customerSupportTertiaryButton == null) {
        break missingId;
      }

      id = R.id.customerSupportTitle;
      TextView customerSupportTitle = ViewBindings.findChildViewById(rootView, id);
      if (customerSupportTitle == null) {
        break missingId;
      }

      id = R.id.dashboardScrollView;
      // Found like any other descendant; whether the other bound views sit inside this scroll view
      // depends on the layout, not on the order of these lookups.
      NestedScrollView dashboardScrollView = ViewBindings.findChildViewById(rootView, id);
      if (dashboardScrollView == null) {
        break missingId;
      }

      id = R.id.enterElectricityDetailsButton;
      MaterialButton enterElectricityDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (enterElectricityDetailsButton == null) {
        break missingId;
      }

      id = R.id.footerMetaValue;
      TextView footerMetaValue = ViewBindings.findChildViewById(rootView, id);
      if (footerMetaValue == null) {
        break missingId;
      }

      id = R.id.headerLogo;
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.headerStatusValue;
      TextView headerStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (headerStatusValue == null) {
        break missingId;
      }

      id = R.id.healthExplanationValue;
      TextView healthExplanationValue = ViewBindings.findChildViewById(rootView, id);
      if (healthExplanationValue == null) {
        break missingId;
      }

      id = R.id.healthValue;
      TextView healthValue = ViewBindings.findChildViewById(rootView, id);
      if (healthValue == null) {
        break missingId;
      }

      id = R.id.lastCheckedValue;
      TextView lastCheckedValue = ViewBindings.findChildViewById(rootView, id);
      if (lastCheckedValue == null) {
        break missingId;
      }

      id = R.id.levelStatusPill;
      TextView levelStatusPill = ViewBindings.findChildViewById(rootView, id);
      if (levelStatusPill == null) {
        break missingId;
      }

      id = R.id.levelValue;
      TextView levelValue = ViewBindings.findChildViewById(rootView, id);
      if (levelValue == null) {
        break missingId;
      }

      id = R.id.levelVolumeValue;
      TextView levelVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (levelVolumeValue == null) {
        break missingId;
      }

      id = R.id.liveOverviewContent;
      LinearLayout liveOverviewContent = ViewBindings.findChildViewById(rootView, id);
      if (liveOverviewContent == null) {
        break missingId;
      }

      id = R.id.liveOverviewTitle;
      TextView liveOverviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (liveOverviewTitle == null) {
        break missingId;
      }

      id = R.id.mainSensorCard;
      MaterialCardView mainSensorCard = ViewBindings.findChildViewById(rootView, id);
      if (mainSensorCard == null) {
        break missingId;
      }

      id = R.id.mainSensorStatusCell;
      LinearLayout mainSensorStatusCell = ViewBindings.findChildViewById(rootView, id);
      if (mainSensorStatusCell == null) {
        break missingId;
      }

      id = R.id.mainSourceStatusDivider;
      // The target type is View itself, so no narrowing cast is needed and this step can fail only
      // by returning null.
      View mainSourceStatusDivider = ViewBindings.findChildViewById(rootView, id);
      if (mainSourceStatusDivider == null) {
        break missingId;
      }

      id = R.id.mainTankCard;
      MaterialCardView mainTankCard = ViewBindings.findChildViewById(rootView, id);
      if (mainTankCard == null) {
        break missingId;
      }

      id = R.id.mainTankVolumeInline;
      TextView mainTankVolumeInline = ViewBindings.findChildViewById(rootView, id);
      if (mainTankVolumeInline == null) {
        break missingId;
      }

      id = R.id.mainTankWaveView;
      DashboardTankView mainTankWaveView = ViewBindings.findChildViewById(rootView, id);
      if (mainTankWaveView == null) {
        break missingId;
      }

      id = R.id.modeTabs;
      // TabLayout is a HorizontalScrollView subclass, so a plain HorizontalScrollView at this ID
      // would pass the null check but fail the cast.
      TabLayout modeTabs = ViewBindings.findChildViewById(rootView, id);
      if (modeTabs == null) {
        break missingId;
      }

      id = R.id.modeValue;
      TextView modeValue = ViewBindings.findChildViewById(rootView, id);
      if (modeValue == null) {
        break missingId;
      }

      id = R.id.notificationBadgeValue;
      TextView notificationBadgeValue = ViewBindings.findChildViewById(rootView, id);
      if (notificationBadgeValue == null) {
        break missingId;
      }

      id = R.id.notificationButton;
      // The stricter ImageButton type is enforced here; an ImageView at this ID is found but fails
      // the cast.
      ImageButton notificationButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationButton == null) {
        break missingId;
      }

      id = R.id.openCloudPasswordButton;
      MaterialButton openCloudPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (openCloudPasswordButton == null) {
        break missingId;
      }

      id = R.id.powerSavedValue;
      TextView powerSavedValue = ViewBindings.findChildViewById(rootView, id);
      if (powerSavedValue == null) {
        break missingId;
      }

      id = R.id.pumpValue;
      TextView pumpValue = ViewBindings.findChildViewById(rootView, id);
      if (pumpValue == null) {
        break missingId;
      }

      id = R.id.sectionDeviceId;
      TextView sectionDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (sectionDeviceId == null) {
        break missingId;
      }

      id = R.id.sectionLabel;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      id = R.id.sectionSourceType;
      TextView sectionSourceType = ViewBindings.findChildViewById(rootView, id);
      if (sectionSourceType == null) {
        break missingId;
      }

      id = R.id.sectionSubtitle;
      TextView sectionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionSubtitle == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.sensorCardValue;
      TextView sensorCardValue = ViewBindings.findChildViewById(rootView, id);
      if (sensorCardValue == null) {
        break missingId;
      }

      id = R.id.sensorDetailValue;
      TextView sensorDetailValue = ViewBindings.findChildViewById(rootView, id);
      if (sensorDetailValue == null) {
        break missingId;
      }

      id = R.id.sensorDistanceCard;
      MaterialCardView sensorDistanceCard = ViewBindings.findChildViewById(rootView, id);
      if (sensorDistanceCard == null) {
        break missingId;
      }

      id = R.id.sensorDistanceValue;
      TextView sensorDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (sensorDistanceValue == null) {
        break missingId;
      }

      id = R.id.sensorSectionTitle;
      TextView sensorSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sensorSectionTitle == null) {
        break missingId;
      }

      id = R.id.sensorValue;
      TextView sensorValue = ViewBindings.findChildViewById(rootView, id);
      if (sensorValue == null) {
        break missingId;
      }

      id = R.id.signInButton;
      MaterialButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.sourceDistanceCard;
      MaterialCardView sourceDistanceCard = ViewBindings.findChildViewById(rootView, id);
      if (sourceDistanceCard == null) {
        break missingId;
      }

      id = R.id.sourceDistanceValue;
      TextView sourceDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (sourceDistanceValue == null) {
        break missingId;
      }

      id = R.id.sourceSensorCard;
      MaterialCardView sourceSensorCard = ViewBindings.findChildViewById(rootView, id);
      if (sourceSensorCard == null) {
        break missingId;
      }

      id = R.id.sourceSensorCardValue;
      TextView sourceSensorCardValue = ViewBindings.findChildViewById(rootView, id);
      if (sourceSensorCardValue == null) {
        break missingId;
      }

      id = R.id.sourceSensorStatusCell;
      LinearLayout sourceSensorStatusCell = ViewBindings.findChildViewById(rootView, id);
      if (sourceSensorStatusCell == null) {
        break missingId;
      }

      id = R.id.sourceSensorValue;
      TextView sourceSensorValue = ViewBindings.findChildViewById(rootView, id);
      if (sourceSensorValue == null) {
        break missingId;
      }

      id = R.id.sourceTankCard;
      MaterialCardView sourceTankCard = ViewBindings.findChildViewById(rootView, id);
      if (sourceTankCard == null) {
        break missingId;
      }

      id = R.id.sourceTankFillBottom;
      View sourceTankFillBottom = ViewBindings.findChildViewById(rootView, id);
      if (sourceTankFillBottom == null) {
        break missingId;
      }

      id = R.id.sourceTankFillTop;
      View sourceTankFillTop = ViewBindings.findChildViewById(rootView, id);
      if (sourceTankFillTop == null) {
        break missingId;
      }

      id = R.id.sourceTankLevelInline;
      TextView sourceTankLevelInline = ViewBindings.findChildViewById(rootView, id);
      if (sourceTankLevelInline == null) {
        break missingId;
      }

      id = R.id.sourceTankVisualGroup;
      LinearLayout sourceTankVisualGroup = ViewBindings.findChildViewById(rootView, id);
      if (sourceTankVisualGroup == null) {
        break missingId;
      }

      id = R.id.sourceTankVolumeInline;
      TextView sourceTankVolumeInline = ViewBindings.findChildViewById(rootView, id);
      if (sourceTankVolumeInline == null) {
        break missingId;
      }

      id = R.id.sourceTankWaveView;
      DashboardTankView sourceTankWaveView = ViewBindings.findChildViewById(rootView, id);
      if (sourceTankWaveView == null) {
        break missingId;
      }

      id = R.id.sourceWifiStatusDivider;
      View sourceWifiStatusDivider = ViewBindings.findChildViewById(rootView, id);
      if (sourceWifiStatusDivider == null) {
        break missingId;
      }

      id = R.id.statusHeadline;
      TextView statusHeadline = ViewBindings.findChildViewById(rootView, id);
      if (statusHeadline == null) {
        break missingId;
      }

      id = R.id.statusMessage;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.suggestionValue;
      TextView suggestionValue = ViewBindings.findChildViewById(rootView, id);
      if (suggestionValue == null) {
        break missingId;
      }

      id = R.id.tankFillBottom;
      View tankFillBottom = ViewBindings.findChildViewById(rootView, id);
      if (tankFillBottom == null) {
        break missingId;
      }

      id = R.id.tankFillTop;
      View tankFillTop = ViewBindings.findChildViewById(rootView, id);
      if (tankFillTop == null) {
        break missingId;
      }

      id = R.id.tankLevelInline;
      TextView tankLevelInline = ViewBindings.findChildViewById(rootView, id);
      if (tankLevelInline == null) {
        break missingId;
      }

      id = R.id.toggleCloudAnalysisButton;
      MaterialButton toggleCloudAnalysisButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleCloudAnalysisButton == null) {
        break missingId;
      }

      id = R.id.usageInsightsCard;
      MaterialCardView usageInsightsCard = ViewBindings.findChildViewById(rootView, id);
      if (usageInsightsCard == null) {
        break missingId;
      }

      id = R.id.usageSectionTitle;
      TextView usageSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (usageSectionTitle == null) {
        break missingId;
      }

      id = R.id.usageTodayValue;
      TextView usageTodayValue = ViewBindings.findChildViewById(rootView, id);
      if (usageTodayValue == null) {
        break missingId;
      }

      id = R.id.waterAvailabilityValue;
      TextView waterAvailabilityValue = ViewBindings.findChildViewById(rootView, id);
      if (waterAvailabilityValue == null) {
        break missingId;
      }

      id = R.id.waterOverviewGreetingValue;
      TextView waterOverviewGreetingValue = ViewBindings.findChildViewById(rootView, id);
      if (waterOverviewGreetingValue == null) {
        break missingId;
      }

      id = R.id.waterSavedValue;
      TextView waterSavedValue = ViewBindings.findChildViewById(rootView, id);
      if (waterSavedValue == null) {
        break missingId;
      }

      id = R.id.wifiCard;
      MaterialCardView wifiCard = ViewBindings.findChildViewById(rootView, id);
      if (wifiCard == null) {
        break missingId;
      }

      id = R.id.wifiCardValue;
      TextView wifiCardValue = ViewBindings.findChildViewById(rootView, id);
      if (wifiCardValue == null) {
        break missingId;
      }

      id = R.id.wifiStatusCell;
      LinearLayout wifiStatusCell = ViewBindings.findChildViewById(rootView, id);
      if (wifiStatusCell == null) {
        break missingId;
      }

      id = R.id.wifiValue;
      // Last lookup; reaching the return below means every required ID was found with the expected
      // type.
      TextView wifiValue = ViewBindings.findChildViewById(rootView, id);
      if (wifiValue == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the (LinearLayout) cast on the root runs here,
      // after all child checks, and arguments are passed in the constructor's parameter order.
      return new ActivityMainBinding((LinearLayout) rootView, actionHintValue, actionOffButton,
          actionOnButton, autoStatusValue, autoTimerValue, bottomHideCloudAnalysisButton,
          cloudActionsContainer, cloudActiveAlertsContainer, cloudAlertFilterAllButton,
          cloudAlertFilterDangerButton, cloudAlertFilterWarningButton,
          cloudAlertPreferenceMatchesContainer, cloudAlertPreferencesCard,
          cloudAlertPreferencesSummaryValue, cloudAnalysis1DayButton, cloudAnalysis30DayButton,
          cloudAnalysis7DayButton, cloudAnalysisContent, cloudAnalysisCustomButton,
          cloudAnalysisDaysToggle, cloudAuditCard, cloudAuditContainer,
          cloudAverageDailyUsageValue, cloudAverageLevelValue, cloudConsumptionRateValue,
          cloudDailyUseCard, cloudDailyUseChart, cloudDailyUseInsightValue, cloudDashboardSection,
          cloudDeviceValue, cloudElectricityBillCard, cloudElectricityBillValue,
          cloudElectricityHintValue, cloudElectricityPricePerUnitValue,
          cloudElectricityPumpPowerValue, cloudElectricityRangeValue, cloudElectricityRuntimeValue,
          cloudElectricityUnitsValue, cloudEmptyForecastValue, cloudFeedValue,
          cloudHeroConfidenceValue, cloudHeroForecastValue, cloudHeroInsightList,
          cloudHeroNextStepValue, cloudHeroPriorityPill, cloudHeroSummaryCard, cloudHeroWhyValue,
          cloudHomeStatusHint, cloudHomeStatusValue, cloudHourlyPatternCard, cloudHourlyPatternChart,
          cloudHourlyPatternInsightValue, cloudInsightGroupsCard, cloudKeyMetricsCard,
          cloudLastUpdateValue, cloudLatestDeviceCard, cloudLatestDeviceMetaValue,
          cloudLatestDeviceValue, cloudLeakAlertsSwitch, cloudLegacyNarrativeCard,
          cloudLowThresholdInput, cloudLowestUsageDayValue, cloudManageServicesButton,
          cloudObservationsContainer, cloudOverflowThresholdInput, cloudPeakUsageDayValue,
          cloudPumpActivityCard, cloudPumpActivityChart, cloudPumpActivityInsightValue,
          cloudRangeValue, cloudRegisteredDevicesValue, cloudRelayQueueCard, cloudRelayQueueValue,
          cloudSaveAlertPreferencesButton, cloudServiceAlertCountCard,
          cloudServiceAlertCountMetricValue, cloudServiceAlertFilterToggle, cloudServiceAlertsCard,
          cloudServiceViewCard, cloudServiceViewHint, cloudShortcutRow, cloudSyncStatusValue,
          cloudSyncUpdatedValue, cloudSystemAlertsSwitch, cloudTankTrendCard, cloudTankTrendChart,
          cloudTankTrendInsightValue, cloudTomorrowForecastValue, cloudTrendMetricValue,
          cloudUsageChangeValue, cloudUsageRateValue, cloudViewerPill, criticalAlertCard,
          criticalAlertConfidence, criticalAlertMessage, criticalAlertReason,
          criticalAlertReportButton, criticalAlertTitle, customerSupportCard,
          customerSupportMessage, customerSupportPrimaryButton, customerSupportSecondaryButton,
          customerSupportSecondaryRow, customerSupportTertiaryButton, customerSupportTitle,
          dashboardScrollView, enterElectricityDetailsButton, footerMetaValue, headerLogo,
          headerStatusValue, healthExplanationValue, healthValue, lastCheckedValue, levelStatusPill,
          levelValue, levelVolumeValue, liveOverviewContent, liveOverviewTitle, mainSensorCard,
          mainSensorStatusCell, mainSourceStatusDivider, mainTankCard, mainTankVolumeInline,
          mainTankWaveView, modeTabs, modeValue, notificationBadgeValue, notificationButton,
          openCloudPasswordButton, powerSavedValue, pumpValue, sectionDeviceId, sectionLabel,
          sectionSourceType, sectionSubtitle, sectionTitle, sensorCardValue, sensorDetailValue,
          sensorDistanceCard, sensorDistanceValue, sensorSectionTitle, sensorValue, signInButton,
          sourceDistanceCard, sourceDistanceValue, sourceSensorCard, sourceSensorCardValue,
          sourceSensorStatusCell, sourceSensorValue, sourceTankCard, sourceTankFillBottom,
          sourceTankFillTop, sourceTankLevelInline, sourceTankVisualGroup, sourceTankVolumeInline,
          sourceTankWaveView, sourceWifiStatusDivider, statusHeadline, statusMessage,
          suggestionValue, tankFillBottom, tankFillTop, tankLevelInline, toggleCloudAnalysisButton,
          usageInsightsCard, usageSectionTitle, usageTodayValue, waterAvailabilityValue,
          waterOverviewGreetingValue, waterSavedValue, wifiCard, wifiCardValue, wifiStatusCell,
          wifiValue);
    }
    // getResourceName turns the int ID back into its full name in package:type/entry form, so a
    // missing cloudFeedValue yields a name ending in :id/cloudFeedValue with the app's resource
    // package before the colon.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers need no throws clause; it also
    // escapes from both inflate overloads, and no binding is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
