package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in user as a resident of one unit: who they are, what the property offers them and
 * the payment state the home screen loads. Sign-in returns one per unit.
 */
public class ResidentProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mFullName = "";
	private String mFirstName = "";
	private String mPmUserExResXRefId = "";
	private long mPmUserExId = 0;
	private String mTenantCode = "";
	private boolean mShowTenantCode = false;
	private boolean mIsPrimaryResident = false;
	private boolean mIsStudentGuarantor = false;
	private String mCountry = "";
	private String mCountryCode = "";
	private String mCurrencyCode = "";
	private double mRent = 0;
	private String mRentPeriod = "";
	private String mPropertyPhoneNumber = "";
	private double mVoyagerConnectVersion = 0;
	private String mVoyagerVersion = null;
	private double mConciergeConnectVersion = 0;
	private boolean mIsMaintenanceOnlyPortal = false;
	private boolean mShouldHideMaintenanceRequest = false;
	private boolean mShouldHideConcierge = false;
	private boolean mShouldHideConciergePreferences = false;
	private boolean mShouldShowSmartHome = false;
	private boolean mShowBulletinBoard = false;
	private boolean mShowPropertyReview = false;
	private boolean mHasSubmittedPropertyReview = false;
	private final ArrayList<String> mPropertyReviewCategories = new ArrayList<>();
	private boolean mShouldShowPreferredMoC = false;
	private boolean mIsUsingPaymentManager = false;
	private boolean mIsUsingPWIO = false;
	private boolean mIsUsingWorkOrderRating = false;
	private boolean mShouldShowWorkOrderVendor = false;
	private boolean mShouldShowPriority = false;
	private boolean mShouldShowWorkOrderFullDescription = false;
	private boolean mShouldShowWorkOrderTechnicianNotes = false;
	private Common.WorkOrderPermissionToEnter mWorkOrderPermissionToEnterDefault = Common.WorkOrderPermissionToEnter.UserSelect;
	private boolean mShowInspectionForm = false;
	private boolean mIsResidentContactTaskCompleted = false;
	private boolean mIsCustomPageTaskCompleted = false;
	private boolean mIsPaymentInfoTaskCompleted = false;
	private double mAccountBalance = 0;
	private double mMonthlyAutoPayment = 0;
	private String mPrePayCustomNarrative = "";
	private boolean mIsOneTimeAchEnabled = false;
	private boolean mIsOneTimeCreditCardEnabled = false;
	private boolean mIsOneTimeDebitCardEnabled = false;
	private boolean mIsRecurringAchEnabled = false;
	private boolean mIsRecurringCreditCardEnabled = false;
	private boolean mIsRecurringDebitCardEnabled = false;
	private boolean mIsAchPaymentEnabled = false;
	private boolean mIsCreditCardPaymentEnabled = false;
	private boolean mIsDebitCardPaymentEnabled = false;
	private boolean mIsThirdPartyPaymentEnabled = false;
	private boolean mIsWorldPayPaymentEnabled = false;
	private boolean mIsSagePayPaymentEnabled = false;
	private boolean mIsPayPalPaymentEnabled = false;
	private boolean mIsCCAvenuePaymentEnabled = false;
	private boolean mIsEMSPayPaymentEnabled = false;
	private boolean mIsUAEPGSPaymentEnabled = false;
	private boolean mIsMPGSPaymentEnabled = false;
	private boolean mCanAddBankAccount = false;
	private boolean mCanAddCreditCardAccount = false;
	private boolean mCanAddDebitCardAccount = false;
	private boolean mShouldShowPaymentRecentActivity = false;

	// --- Who
	public String getFullName() { return mFullName; }
	public void setFullName(String fullName) { mFullName = fullName; }

	public String getFirstName() { return mFirstName; }
	public void setFirstName(String firstName) { mFirstName = firstName; }

	public String getPmUserExResXRefId() { return mPmUserExResXRefId; }
	public void setPmUserExResXRefId(String pmUserExResXRefId) { mPmUserExResXRefId = pmUserExResXRefId; }

	public long getPmUserExId() { return mPmUserExId; }
	public void setPmUserExId(long pmUserExId) { mPmUserExId = pmUserExId; }

	public String getTenantCode() { return mTenantCode; }
	public void setTenantCode(String tenantCode) { mTenantCode = tenantCode; }

	public boolean showTenantCode() { return mShowTenantCode; }
	public void setShowTenantCode(boolean showTenantCode) { mShowTenantCode = showTenantCode; }

	public boolean isPrimaryResident() { return mIsPrimaryResident; }
	public void setIsPrimaryResident(boolean isPrimaryResident) { mIsPrimaryResident = isPrimaryResident; }

	public boolean isStudentGuarantor() { return mIsStudentGuarantor; }
	public void setIsStudentGuarantor(boolean isStudentGuarantor) { mIsStudentGuarantor = isStudentGuarantor; }

	// --- Lease and property
	public String getCountry() { return mCountry; }
	public void setCountry(String country) { mCountry = country; }

	public String getCountryCode() { return mCountryCode; }
	public void setCountryCode(String countryCode) { mCountryCode = countryCode; }

	public String getCurrencyCode() { return mCurrencyCode; }
	public void setCurrencyCode(String currencyCode) { mCurrencyCode = currencyCode; }

	public double getRent() { return mRent; }
	public void setRent(double rent) { mRent = rent; }

	public String getRentPeriod() { return mRentPeriod; }
	public void setRentPeriod(String rentPeriod) { mRentPeriod = rentPeriod; }

	public String getPropertyPhoneNumber() { return mPropertyPhoneNumber; }
	public void setPropertyPhoneNumber(String propertyPhoneNumber) { mPropertyPhoneNumber = propertyPhoneNumber; }

	// --- Versions of the property's back office and add-ons; features depend on them
	public double getVoyagerConnectVersion() { return mVoyagerConnectVersion; }
	public void setVoyagerConnectVersion(double voyagerConnectVersion) { mVoyagerConnectVersion = voyagerConnectVersion; }

	public String getVoyagerVersion() { return mVoyagerVersion; }
	public void setVoyagerVersion(String voyagerVersion) { mVoyagerVersion = voyagerVersion; }

	public double getConciergeConnectVersion() { return mConciergeConnectVersion; }
	public void setConciergeConnectVersion(double conciergeConnectVersion) { mConciergeConnectVersion = conciergeConnectVersion; }

	// --- Features the property offers
	public boolean isMaintenanceOnlyPortal() { return mIsMaintenanceOnlyPortal; }
	public void setIsMaintenanceOnlyPortal(boolean isMaintenanceOnlyPortal) { mIsMaintenanceOnlyPortal = isMaintenanceOnlyPortal; }

	public boolean shouldHideMaintenanceRequest() { return mShouldHideMaintenanceRequest; }
	public void setShouldHideMaintenanceRequest(boolean shouldHideMaintenanceRequest) { mShouldHideMaintenanceRequest = shouldHideMaintenanceRequest; }

	public boolean shouldHideConcierge() { return mShouldHideConcierge; }
	public void setShouldHideConcierge(boolean shouldHideConcierge) { mShouldHideConcierge = shouldHideConcierge; }

	public boolean shouldHideConciergePreferences() { return mShouldHideConciergePreferences; }
	public void setShouldHideConciergePreferences(boolean shouldHideConciergePreferences) { mShouldHideConciergePreferences = shouldHideConciergePreferences; }

	public boolean shouldShowSmartHome() { return mShouldShowSmartHome; }
	public void setShouldShowSmartHome(boolean shouldShowSmartHome) { mShouldShowSmartHome = shouldShowSmartHome; }

	public boolean showBulletinBoard() { return mShowBulletinBoard; }
	public void setShowBulletinBoard(boolean showBulletinBoard) { mShowBulletinBoard = showBulletinBoard; }

	public boolean showPropertyReview() { return mShowPropertyReview; }
	public void setShowPropertyReview(boolean showPropertyReview) { mShowPropertyReview = showPropertyReview; }

	public boolean hasSubmittedPropertyReview() { return mHasSubmittedPropertyReview; }
	public void setHasSubmittedPropertyReview(boolean hasSubmittedPropertyReview) { mHasSubmittedPropertyReview = hasSubmittedPropertyReview; }

	public ArrayList<String> getPropertyReviewCategories() { return mPropertyReviewCategories; }

	public boolean shouldShowPreferredMoC() { return mShouldShowPreferredMoC; }
	public void setShouldShowPreferredMoC(boolean shouldShowPreferredMoC) { mShouldShowPreferredMoC = shouldShowPreferredMoC; }

	public boolean isUsingPaymentManager() { return mIsUsingPaymentManager; }
	public void setIsUsingPaymentManager(boolean isUsingPaymentManager) { mIsUsingPaymentManager = isUsingPaymentManager; }

	public boolean isUsingPWIO() { return mIsUsingPWIO; }
	public void setIsUsingPWIO(boolean isUsingPWIO) { mIsUsingPWIO = isUsingPWIO; }

	// --- Work orders
	public boolean isUsingWorkOrderRating() { return mIsUsingWorkOrderRating; }
	public void setIsUsingWorkOrderRating(boolean isUsingWorkOrderRating) { mIsUsingWorkOrderRating = isUsingWorkOrderRating; }

	public boolean shouldShowWorkOrderVendor() { return mShouldShowWorkOrderVendor; }
	public void setShouldShowWorkOrderVendor(boolean shouldShowWorkOrderVendor) { mShouldShowWorkOrderVendor = shouldShowWorkOrderVendor; }

	public boolean shouldShowPriority() { return mShouldShowPriority; }
	public void setShouldShowPriority(boolean shouldShowPriority) { mShouldShowPriority = shouldShowPriority; }

	public boolean shouldShowWorkOrderFullDescription() { return mShouldShowWorkOrderFullDescription; }
	public void setShouldShowWorkOrderFullDescription(boolean shouldShowWorkOrderFullDescription) { mShouldShowWorkOrderFullDescription = shouldShowWorkOrderFullDescription; }

	public boolean shouldShowWorkOrderTechnicianNotes() { return mShouldShowWorkOrderTechnicianNotes; }
	public void setShouldShowWorkOrderTechnicianNotes(boolean shouldShowWorkOrderTechnicianNotes) { mShouldShowWorkOrderTechnicianNotes = shouldShowWorkOrderTechnicianNotes; }

	public Common.WorkOrderPermissionToEnter getWorkOrderPermissionToEnterDefault() { return mWorkOrderPermissionToEnterDefault; }
	public void setWorkOrderPermissionToEnterDefault(Common.WorkOrderPermissionToEnter workOrderPermissionToEnterDefault) { mWorkOrderPermissionToEnterDefault = workOrderPermissionToEnterDefault; }

	// --- Set by the home screen as its loads finish
	public void setShowInspectionForm(boolean showInspectionForm) { mShowInspectionForm = showInspectionForm; }

	public boolean isResidentContactTaskCompleted() { return mIsResidentContactTaskCompleted; }
	public void setIsResidentContactTaskCompleted(boolean isResidentContactTaskCompleted) { mIsResidentContactTaskCompleted = isResidentContactTaskCompleted; }

	public boolean isCustomPageTaskCompleted() { return mIsCustomPageTaskCompleted; }
	public void setIsCustomPageTaskCompleted(boolean isCustomPageTaskCompleted) { mIsCustomPageTaskCompleted = isCustomPageTaskCompleted; }

	public boolean isPaymentInfoTaskCompleted() { return mIsPaymentInfoTaskCompleted; }
	public void setIsPaymentInfoTaskCompleted(boolean isPaymentInfoTaskCompleted) { mIsPaymentInfoTaskCompleted = isPaymentInfoTaskCompleted; }

	// --- Payment info
	public double getAccountBalance() { return mAccountBalance; }
	public void setAccountBalance(double accountBalance) { mAccountBalance = accountBalance; }

	public void setMonthlyAutoPayment(double monthlyAutoPayment) { mMonthlyAutoPayment = monthlyAutoPayment; }

	public void setPrePayCustomNarrative(String prePayCustomNarrative) { mPrePayCustomNarrative = prePayCustomNarrative; }

	public boolean isOneTimeAchEnabled() { return mIsOneTimeAchEnabled; }
	public void setIsOneTimeAchEnabled(boolean isOneTimeAchEnabled) { mIsOneTimeAchEnabled = isOneTimeAchEnabled; }

	public boolean isOneTimeCreditCardEnabled() { return mIsOneTimeCreditCardEnabled; }
	public void setIsOneTimeCreditCardEnabled(boolean isOneTimeCreditCardEnabled) { mIsOneTimeCreditCardEnabled = isOneTimeCreditCardEnabled; }

	public boolean isOneTimeDebitCardEnabled() { return mIsOneTimeDebitCardEnabled; }
	public void setIsOneTimeDebitCardEnabled(boolean isOneTimeDebitCardEnabled) { mIsOneTimeDebitCardEnabled = isOneTimeDebitCardEnabled; }

	public boolean isRecurringAchEnabled() { return mIsRecurringAchEnabled; }
	public void setIsRecurringAchEnabled(boolean isRecurringAchEnabled) { mIsRecurringAchEnabled = isRecurringAchEnabled; }

	public boolean isRecurringCreditCardEnabled() { return mIsRecurringCreditCardEnabled; }
	public void setIsRecurringCreditCardEnabled(boolean isRecurringCreditCardEnabled) { mIsRecurringCreditCardEnabled = isRecurringCreditCardEnabled; }

	public boolean isRecurringDebitCardEnabled() { return mIsRecurringDebitCardEnabled; }
	public void setIsRecurringDebitCardEnabled(boolean isRecurringDebitCardEnabled) { mIsRecurringDebitCardEnabled = isRecurringDebitCardEnabled; }

	public boolean isAchPaymentEnabled() { return mIsAchPaymentEnabled; }
	public void setAchPaymentEnabled(boolean isAchPaymentEnabled) { mIsAchPaymentEnabled = isAchPaymentEnabled; }

	public boolean isCreditCardPaymentEnabled() { return mIsCreditCardPaymentEnabled; }
	public void setCreditCardPaymentEnabled(boolean isCreditCardPaymentEnabled) { mIsCreditCardPaymentEnabled = isCreditCardPaymentEnabled; }

	public boolean isDebitCardPaymentEnabled() { return mIsDebitCardPaymentEnabled; }
	public void setDebitCardPaymentEnabled(boolean isDebitCardPaymentEnabled) { mIsDebitCardPaymentEnabled = isDebitCardPaymentEnabled; }

	public boolean isThirdPartyPaymentEnabled() { return mIsThirdPartyPaymentEnabled; }
	public void setThirdPartyPaymentEnabled(boolean isThirdPartyPaymentEnabled) { mIsThirdPartyPaymentEnabled = isThirdPartyPaymentEnabled; }

	public void setWorldPayPaymentEnabled(boolean isWorldPayPaymentEnabled) { mIsWorldPayPaymentEnabled = isWorldPayPaymentEnabled; }

	public void setSagePayPaymentEnabled(boolean isSagePayPaymentEnabled) { mIsSagePayPaymentEnabled = isSagePayPaymentEnabled; }

	public void setPayPalPaymentEnabled(boolean isPayPalPaymentEnabled) { mIsPayPalPaymentEnabled = isPayPalPaymentEnabled; }

	public void setCCAvenuePaymentEnabled(boolean isCCAvenuePaymentEnabled) { mIsCCAvenuePaymentEnabled = isCCAvenuePaymentEnabled; }

	public void setEMSPayPaymentEnabled(boolean isEMSPayPaymentEnabled) { mIsEMSPayPaymentEnabled = isEMSPayPaymentEnabled; }

	public void setUAEPGSPaymentEnabled(boolean isUAEPGSPaymentEnabled) { mIsUAEPGSPaymentEnabled = isUAEPGSPaymentEnabled; }

	public void setMPGSPaymentEnabled(boolean isMPGSPaymentEnabled) { mIsMPGSPaymentEnabled = isMPGSPaymentEnabled; }

	public boolean canAddBankAccount() { return mCanAddBankAccount; }
	public void setCanAddBankAccount(boolean canAddBankAccount) { mCanAddBankAccount = canAddBankAccount; }

	public boolean canAddCreditCardAccount() { return mCanAddCreditCardAccount; }
	public void setCanAddCreditCardAccount(boolean canAddCreditCardAccount) { mCanAddCreditCardAccount = canAddCreditCardAccount; }

	public boolean canAddDebitCardAccount() { return mCanAddDebitCardAccount; }
	public void setCanAddDebitCardAccount(boolean canAddDebitCardAccount) { mCanAddDebitCardAccount = canAddDebitCardAccount; }

	public boolean shouldShowPaymentRecentActivity() { return mShouldShowPaymentRecentActivity; }
	public void setShouldShowPaymentRecentActivity(boolean shouldShowPaymentRecentActivity) { mShouldShowPaymentRecentActivity = shouldShowPaymentRecentActivity; }
}
