/*
 * Mutable customer profile, built empty or from a parsed customer record in the account settings,
 * and refreshed in place by updateByCustomerInfo. That update copies identity, contact, card,
 * balance, external-client and document fields. It turns the numeric gender into the Gender enum
 * and the external status text into ExternalStatus. Age, weight, height, desired weight and
 * notification type are never set by the update and change only through their setters. Whether a
 * login is present decides isLoggedIn, and a missing balance reads as zero.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.AccountSettingsJson;

public class Customer {

	public enum ExternalStatus {NONE, NOT_FOUND, NOT_ACTIVE, ACTIVE}

	public enum Gender {
		NONE, MALE, FEMALE
	}

	private String login;
	private String phone;
	private String firstName;
	private String lastName;
	private String middleName;
	private String birthday;
	private String email;
	private String customerHash;
	private String promoCode;
	private int age;
	private float weight;
	private int height;
	private float desiredWeight;
	/**
	 * Defaults to NONE so an empty customer never reports a null gender, though setGender can
	 * still store null.
	 */
	private Gender gender = Gender.NONE;
	private NotificationType notificationType;
	private String card;
	/**
	 * Boxed so that an absent balance in the record stays null here; the getter turns that into 0.
	 */
	private Float accountBalance;

	private String externalClientID;
	/**
	 * NONE means no status was given, as distinct from NOT_FOUND, which is used for text that is
	 * not recognized.
	 */
	private ExternalStatus externalStatus = ExternalStatus.NONE;

	private String passportSeries;
	private String passportNumber;
	private String passportDate;
	private String passportPlace;
	private String residencePlace;
	private String carNumber;
	private String additionalPhone;
	private String promoCodeImage;

	public Customer() {
	}

	/**
	 * Delegates to updateByCustomerInfo, so passing a null record throws NullPointerException.
	 */
	public Customer(AccountSettingsJson.CustomerInfoJson customerInfoJson) {
		updateByCustomerInfo(customerInfoJson);
	}

	/**
	 * Overwrites each copied field even when the record holds null, so a partial record clears
	 * values set earlier rather than keeping them.
	 */
	public void updateByCustomerInfo(AccountSettingsJson.CustomerInfoJson customerInfoJson) {
		login = customerInfoJson.login;
		phone = customerInfoJson.phone;
		card = customerInfoJson.card;
		firstName = customerInfoJson.firstName;
		lastName = customerInfoJson.lastName;
		middleName = customerInfoJson.middleName;
		birthday = customerInfoJson.birthday;
		// The number is used as an index into Gender's constants, so 0 is NONE, 1 is MALE and 2 is
		// FEMALE. A value outside 0 to 2 throws ArrayIndexOutOfBoundsException, and reordering the
		// enum would change the mapping.
		gender = customerInfoJson.gender == null ? Gender.NONE : Gender.values()[customerInfoJson.gender];
		email = customerInfoJson.email;
		customerHash = customerInfoJson.customerHash;
		promoCode = customerInfoJson.promoCode;
		promoCodeImage = customerInfoJson.promoCodeImage;
		accountBalance = customerInfoJson.accountBalance;
		externalClientID = customerInfoJson.externalClientID;
		// Goes through the string overload, so text such as "Active" becomes ACTIVE and null
		// becomes NONE.
		setExternalStatus(customerInfoJson.externalStatus);
		passportSeries = customerInfoJson.passportSeries;
		passportNumber = customerInfoJson.passportNumber;
		passportDate = customerInfoJson.passportDate;
		passportPlace = customerInfoJson.passportPlace;
		residencePlace = customerInfoJson.residencePlace;
		carNumber = customerInfoJson.carNumber;
		additionalPhone = customerInfoJson.additionalPhone;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCustomerHash() {
		return customerHash;
	}

	public void setCustomerHash(String customerHash) {
		this.customerHash = customerHash;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getDesiredWeight() {
		return desiredWeight;
	}

	public void setDesiredWeight(float desiredWeight) {
		this.desiredWeight = desiredWeight;
	}

	public NotificationType getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(NotificationType notificationType) {
		this.notificationType = notificationType;
	}

	/**
	 * True only for a non-null, non-empty login; a login made only of spaces still counts as
	 * logged in.
	 */
	public boolean isLoggedIn() {
		return login != null && !login.isEmpty();
	}

	public String getExternalClientID() {
		return externalClientID;
	}

	public void setExternalClientID(String externalClientID) {
		this.externalClientID = externalClientID;
	}

	public ExternalStatus getExternalStatus() {
		return externalStatus;
	}

	public void setExternalStatus(ExternalStatus externalStatus) {
		this.externalStatus = externalStatus;
	}

	/**
	 * Overload for status text taken from the record; the mapping is done by getStatusForString.
	 */
	public void setExternalStatus(String newStatus) {
		externalStatus = getStatusForString(newStatus);
	}

	/**
	 * Matches the whole string without regard to case. "ACTIVE" gives ACTIVE, "Not Active" gives
	 * NOT_ACTIVE and null gives NONE. Any other text, for example "inactive" or "active " with a
	 * trailing space, gives NOT_FOUND.
	 */
	public static ExternalStatus getStatusForString(String newStatus) {
		if (newStatus == null) {
			return ExternalStatus.NONE;
		}
		if (newStatus.toLowerCase().equals("active")) {
			return ExternalStatus.ACTIVE;
		} else if (newStatus.toLowerCase().equals("not active")) {
			return ExternalStatus.NOT_ACTIVE;
		} else {
			return ExternalStatus.NOT_FOUND;
		}
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	/**
	 * Never returns null: a missing balance reads as 0, so callers cannot tell an unset balance
	 * from a zero one.
	 */
	public Float getAccountBalance() {
		return accountBalance == null ? 0 : accountBalance;
	}

	public void setAccountBalance(Float accountBalance) {
		this.accountBalance = accountBalance;
	}

	public String getPassportSeries() {
		return passportSeries;
	}

	public void setPassportSeries(String passportSeries) {
		this.passportSeries = passportSeries;
	}

	public String getPassportNumber() {
		return passportNumber;
	}

	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}

	public String getPassportDate() {
		return passportDate;
	}

	public void setPassportDate(String passportDate) {
		this.passportDate = passportDate;
	}

	public String getPassportPlace() {
		return passportPlace;
	}

	public void setPassportPlace(String passportPlace) {
		this.passportPlace = passportPlace;
	}

	public String getResidencePlace() {
		return residencePlace;
	}

	public void setResidencePlace(String residencePlace) {
		this.residencePlace = residencePlace;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getAdditionalPhone() {
		return additionalPhone;
	}

	public void setAdditionalPhone(String additionalPhone) {
		this.additionalPhone = additionalPhone;
	}

	public String getPromoCodeImage() {
		return promoCodeImage;
	}

	public void setPromoCodeImage(String promoCodeImage) {
		this.promoCodeImage = promoCodeImage;
	}
}
