package com.elsanor.mobifitnessdemo.database;

/**
 * Personal training being booked: club, trainer, service and time slot. Read from Prefs through
 * Gson as a template.
 */
public class PersonalTraining {

    /**
     * When false the franchise lets the user book without choosing a trainer.
     */
    private boolean trainerNeeded;
    private Club club;
    private TrainerShort trainer;
    private SkuShort sku;
    private SlotTime slotTime;

    private PersonalTraining() {
    }

    public static PersonalTraining newInstance() {
        return new PersonalTraining();
    }

    public void setTrainerNeeded(boolean trainerNeeded) {
        this.trainerNeeded = trainerNeeded;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public TrainerShort getTrainer() {
        return trainer;
    }

    public void setTrainer(TrainerShort trainer) {
        this.trainer = trainer;
    }

    public SkuShort getSku() {
        return sku;
    }

    public void setSku(SkuShort sku) {
        this.sku = sku;
    }

    public SlotTime getSlotTime() {
        return slotTime;
    }

    public void setSlotTime(SlotTime slotTime) {
        this.slotTime = slotTime;
    }

    /**
     * Club, service and time are always needed; the trainer only while trainerNeeded is set.
     */
    public boolean isFormed() {
        return club != null && sku != null && slotTime != null && (!trainerNeeded || trainer != null);
    }
}
