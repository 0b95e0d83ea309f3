/*
 * Rewrites text from Android string, plural and array resources so fixed nouns match the wording
 * chosen in the cached franchise settings. RESOURCE_SPELLINGS_MAP lists the CaseItem rules for
 * each resource id, applied in order. SPELLING_TYPES_MAP says which setting (club, trainer or
 * class) a source word array depends on, and GRAMMATICAL_CASE_ID_MAP turns that array plus the
 * setting's code into a target array. A GrammaticalCaseItem swaps a case form from source to
 * target, and a GenusCaseItem swaps a gendered form within one array when the chosen noun's genus
 * differs. Each rule changes only the first case-insensitive match and copies its letter case.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only holder, with the private constructor blocking instances. The public loaders fetch
 * text through the application context and pass it to getString(String, int). That method can also
 * be called directly with text already in hand.
 */
public final class SpellingResHelper {

    /**
     * Shared sentinel for lookups that find nothing. It equals String.indexOf's miss result and
     * GenusCase.UNKNOWN, so one comparison serves table misses, search misses and unknown genus
     * alike.
     */
    private static final int NOT_FOUND = -1;

    /**
     * Built once during class initialization, in declaration order with the two maps below. Keys
     * mix R.string, R.array and R.plurals ids, which Android keeps distinct because the resource
     * type is encoded in the id. A resource absent here is returned unchanged.
     */
    private static Map<Integer, List<CaseItem>> RESOURCE_SPELLINGS_MAP = getResourceSpellingsMap();
    /**
     * Keyed by the arrays of a word family. All keys of one family point at the same inner map
     * from spelling code to target array, so a rule may name any registered family member as its
     * source.
     */
    private static Map<Integer, Map<Integer, Integer>> GRAMMATICAL_CASE_ID_MAP = getGrammaticalCaseIdMap();
    /**
     * Tells getSpellingCode which franchise setting decides the target for a given source array. A
     * source array missing here makes its grammatical rules leave the text alone.
     */
    private static Map<Integer, Integer> SPELLING_TYPES_MAP = getSpellingTypesMap();

    private SpellingResHelper() {

    }

    /**
     * Reads the club wording code from the cached franchise settings on every call and stores
     * nothing, so each rewrite sees the current cached value. A null setting falls back to
     * ClubSpelling.CLUB.
     */
    private static int getClubSpelling() {
        Integer clubSpelling =
                FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().getClubSpelling();
        return clubSpelling != null ? clubSpelling : ClubSpelling.CLUB;
    }

    /**
     * Same pattern as getClubSpelling, defaulting to TrainerSpelling.TRAINER when the setting is
     * null.
     */
    private static int getTrainerSpelling() {
        Integer trainerSpelling =
                FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().getTrainerSpelling();
        return trainerSpelling != null ? trainerSpelling : TrainerSpelling.TRAINER;
    }

    /**
     * Same pattern as getClubSpelling, defaulting to ClassSpelling.CLASS when the setting is null.
     */
    private static int getClassSpelling() {
        Integer classSpelling =
                FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().getClassSpelling();
        return classSpelling != null ? classSpelling : ClassSpelling.CLASS;
    }

    /**
     * Resolves resources through the application singleton's context, so no caller has to pass a
     * Context in.
     */
    private static Context getContext() {
        return MobiFitnessApplication.getInstance().getApplicationContext();
    }

    /**
     * Each entry lists the rules for one resource in the order they are applied. The case constant
     * in a GrammaticalCaseItem picks which entry of the source and target arrays is used, so text
     * holding a noun in two forms needs two items. Every source array here is the target
     * GRAMMATICAL_CASE_ID_MAP gives for its family's default code. Every GenusCaseItem starts from
     * the genus that default yields, so with null settings each rule leaves the text unchanged.
     */
    private static Map<Integer, List<CaseItem>> getResourceSpellingsMap() {
        Map<Integer, List<CaseItem>> map = new HashMap<>(150);

        map.put(R.string.drawer_clubs, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_clubs, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.drawer_single_club, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.PRAEPOSITIONALIS)
        ));

        map.put(R.string.drawer_virtual_club_tour, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.DATIVUS)
        ));

        map.put(R.string.activity_title_clubs, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_clubs, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.activity_title_clubs_map, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_clubs, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.login_where_to_get_password, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.PRAEPOSITIONALIS)
        ));

        map.put(R.string.login_club_hint, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.ACCUSATIVUS)
        ));

        map.put(R.string.activity_title_clubs_schedule, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.club, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.activity_title_become_member, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.prize_request_sent_message, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.foursquare_you_are_too_far, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.no_clubs_near_to_you, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.withdraw_all_points_description, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.card_change_confirmation, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.choose_club, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.error_phone_is_connected_to_another_card, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.PRAEPOSITIONALIS)
        ));

        map.put(R.string.error_card_connected_to_another_phone, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.PRAEPOSITIONALIS)
        ));

        map.put(R.string.notification_pre_entry_opened, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.PRAEPOSITIONALIS)
        ));

        map.put(R.string.tutorial_loyalty_share, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.application_disabled_contact_administrator, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        // Each of the four items works on its own: it resolves its own target array and reads its
        // own case index. This lets one string change forms from the class, classes and club
        // families in a single pass.
        map.put(R.string.schedule_empty_state_add_description, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.GENITIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.INSTRUMENTALIS)
        ));

        // Mixes both rule kinds: the GenusCaseItem adjusts a form from genus_case_canceled_by to
        // the chosen club noun's genus, then the grammatical item swaps the noun itself. With
        // ClubSpelling.STUDIO, getClubGenusCase gives SHE, so entry 0 (HE) of that array is
        // replaced by entry 1 (SHE).
        map.put(R.string.arrival_status_canceled_by_club, Arrays.<CaseItem>asList(
                new GenusCaseItem(R.array.genus_case_canceled_by, GenusCase.HE, SpellingType.CLUB),
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.call_club, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.ACCUSATIVUS)
        ));

        map.put(R.string.club_payload, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.entry_in_the_salon, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.ACCUSATIVUS)
        ));

        map.put(R.string.schedule_change_trainer_changed, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.schedule_filter_by_trainers, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainers, GrammaticalCase.DATIVUS)
        ));

        map.put(R.string.schedule_filter_all_trainers, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainers, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.trainer_name, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.notification_before_personal_workout_text, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.notification_personal_workout_started_text, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.tutorial_schedule_trainer_name, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.activity_title_trainer_list, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainers, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.club_trainers, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainers, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.activity_title_trainer_details, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.activity_title_trainer_filter, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainers, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.tutorial_schedule_filter, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainers, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.event_rating_title_template, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.select_personal_trainer_activity_title, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.select_personal_trainer, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.trainer_not_important, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.salon_select_staff_activity_title, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.salon_staff, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_trainer, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.create_training_activity_title, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.ACCUSATIVUS)
        ));

        map.put(R.string.customer_status_not_active_message, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.hello_dialog_title_template, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.ACCUSATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_club, GrammaticalCase.PRAEPOSITIONALIS)
        ));

        // With ClassSpelling.SEMINAR the class genus becomes HE, so both GenusCaseItems swap entry
        // 2 (IT) of their arrays for entry 0 (HE). Both grammatical items switch to
        // grammatical_case_seminar, at indexes 0 and 1.
        map.put(R.string.reserve_confirmed_dialog_title_template, Arrays.<CaseItem>asList(
                new GenusCaseItem(R.array.genus_case_your, GenusCase.IT, SpellingType.CLASS),
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_confirmed, GenusCase.IT, SpellingType.CLASS),
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.schedule_change_canceled, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_canceled, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.schedule_change_rescheduled_description, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_rescheduled, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.schedule_change_replaced_description, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_replaced, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.workout_added_to_user_schedule_toast, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_added, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.workout_removed_from_user_schedule_toast, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_removed, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.activity_title_add_personal_class, Arrays.<CaseItem>asList(
                new GenusCaseItem(R.array.genus_case_personal, GenusCase.IT, SpellingType.CLASS),
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.change_in_schedule_list_canceled, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_canceled, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.visit_history_time_template, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.schedule_filter_by_classes, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.DATIVUS)
        ));

        map.put(R.string.club_schedule, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.new_workout, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_new, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.activity_title_schedule_filter, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.schedule_filter_all_classes, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.all_classes, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.my_classes, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.add_personal_class, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GenusCaseItem(R.array.genus_case_personal, GenusCase.IT, SpellingType.CLASS)
        ));

        map.put(R.string.number_of_classes, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.personal_class, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.notification_tomorrow_classes_title, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.schedule_empty_state_remove_description, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.ACCUSATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.schedule_item_share_text, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.ACCUSATIVUS)
        ));

        map.put(R.string.schedule_item_share_text_no_points, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.ACCUSATIVUS)
        ));

        map.put(R.string.tutorial_schedule_class_name, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.tutorial_schedule_calendar_message, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        // The three items are identical, and each call replaces only the first case-insensitive
        // match. Successive items therefore reach successive occurrences, as long as the inserted
        // word does not itself contain the source word.
        map.put(R.string.tutorial_schedule_favorite_message, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.tutorial_user_schedule_notification_settings, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.tutorial_user_schedule_time_message, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.tutorial_user_schedule_delete, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.string.tutorial_user_schedule_add_personal_class, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.share_email_schedule_item_title, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.ACCUSATIVUS)
        ));

        map.put(R.string.is_first_free_class, Arrays.<CaseItem>asList(
                new GenusCaseItem(R.array.genus_case_free, GenusCase.IT, SpellingType.CLASS),
                new GenusCaseItem(R.array.genus_case_trial, GenusCase.IT, SpellingType.CLASS),
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.popular_class, Arrays.<CaseItem>asList(
                new GenusCaseItem(R.array.genus_case_popular, GenusCase.IT, SpellingType.CLASS),
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS)
        ));

        map.put(R.string.schedule_empty_state_add_description_no_favorites, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS)
        ));

        // An array resource is keyed by its own id. getStringArray applies these rules to every
        // element, so each element gets both passes, and an element without the word is left
        // unchanged.
        map.put(R.array.personal_classes_count, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.array.reminder_same_day_or_yesterday, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.GENITIVUS)
        ));

        map.put(R.array.notification_types, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        // Keyed by the plurals id. getQuantityString looks the rules up with that id, and they run
        // on whichever quantity form Android picked.
        map.put(R.plurals.classes, Arrays.<CaseItem>asList(
                new GrammaticalCaseItem(R.array.grammatical_case_class, GrammaticalCase.NOMINATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.NOMINATIVUS),
                new GrammaticalCaseItem(R.array.grammatical_case_classes, GrammaticalCase.GENITIVUS)
        ));

        return map;
    }

    /**
     * Builds six inner maps, one per word family, and registers each under most of its family's
     * array ids, so the source array alone finds its family. Initial capacities are only sizing
     * hints.
     */
    private static Map<Integer, Map<Integer, Integer>> getGrammaticalCaseIdMap() {
        Map<Integer, Map<Integer, Integer>> map = new HashMap<>(60);

        // Worked example: source grammatical_case_class with class spelling code 5 (LECTURE)
        // resolves through classSpellingsMap.get(5) to grammatical_case_lecture.
        Map<Integer, Integer> classSpellingsMap = new HashMap<>(12);
        classSpellingsMap.put(ClassSpelling.CLASS, R.array.grammatical_case_class);
        classSpellingsMap.put(ClassSpelling.RECORD, R.array.grammatical_case_record);
        classSpellingsMap.put(ClassSpelling.SERVICE, R.array.grammatical_case_service);
        classSpellingsMap.put(ClassSpelling.SPEECH, R.array.grammatical_case_speech);
        classSpellingsMap.put(ClassSpelling.LECTURE, R.array.grammatical_case_lecture);
        classSpellingsMap.put(ClassSpelling.SEMINAR, R.array.grammatical_case_seminar);
        classSpellingsMap.put(ClassSpelling.TRAINING, R.array.grammatical_case_training);
        // The same map object is stored under several keys, so adding a code to it affects every
        // key that shares it.
        map.put(R.array.grammatical_case_class, classSpellingsMap);
        map.put(R.array.grammatical_case_record, classSpellingsMap);
        map.put(R.array.grammatical_case_speech, classSpellingsMap);
        map.put(R.array.grammatical_case_lecture, classSpellingsMap);
        map.put(R.array.grammatical_case_seminar, classSpellingsMap);
        map.put(R.array.grammatical_case_training, classSpellingsMap);

        // Counterpart of classSpellingsMap for the second class family. Sources registered here
        // resolve only to the arrays in this inner map, never to those in classSpellingsMap.
        Map<Integer, Integer> classesSpellingsMap = new HashMap<>(12);
        classesSpellingsMap.put(ClassSpelling.CLASS, R.array.grammatical_case_classes);
        classesSpellingsMap.put(ClassSpelling.RECORD, R.array.grammatical_case_records);
        classesSpellingsMap.put(ClassSpelling.SERVICE, R.array.grammatical_case_services);
        classesSpellingsMap.put(ClassSpelling.SPEECH, R.array.grammatical_case_speeches);
        classesSpellingsMap.put(ClassSpelling.LECTURE, R.array.grammatical_case_lectures);
        classesSpellingsMap.put(ClassSpelling.SEMINAR, R.array.grammatical_case_seminars);
        classesSpellingsMap.put(ClassSpelling.TRAINING, R.array.grammatical_case_trainings);
        map.put(R.array.grammatical_case_classes, classesSpellingsMap);
        map.put(R.array.grammatical_case_records, classesSpellingsMap);
        map.put(R.array.grammatical_case_speeches, classesSpellingsMap);
        map.put(R.array.grammatical_case_lectures, classesSpellingsMap);
        map.put(R.array.grammatical_case_seminars, classesSpellingsMap);
        map.put(R.array.grammatical_case_trainings, classesSpellingsMap);

        // Club family. Its codes 1 to 5 cover every ClubSpelling constant, so any defined club
        // code finds a target.
        Map<Integer, Integer> clubSpellingsMap = new HashMap<>(10);
        clubSpellingsMap.put(ClubSpelling.CLUB, R.array.grammatical_case_club);
        clubSpellingsMap.put(ClubSpelling.STUDIO, R.array.grammatical_case_studio);
        clubSpellingsMap.put(ClubSpelling.CENTER, R.array.grammatical_case_center);
        clubSpellingsMap.put(ClubSpelling.SALON, R.array.grammatical_case_salon);
        clubSpellingsMap.put(ClubSpelling.SCHOOL, R.array.grammatical_case_school);
        map.put(R.array.grammatical_case_club, clubSpellingsMap);
        map.put(R.array.grammatical_case_studio, clubSpellingsMap);
        map.put(R.array.grammatical_case_center, clubSpellingsMap);
        map.put(R.array.grammatical_case_salon, clubSpellingsMap);
        map.put(R.array.grammatical_case_school, clubSpellingsMap);

        Map<Integer, Integer> clubsSpellingsMap = new HashMap<>(10);
        clubsSpellingsMap.put(ClubSpelling.CLUB, R.array.grammatical_case_clubs);
        clubsSpellingsMap.put(ClubSpelling.STUDIO, R.array.grammatical_case_studios);
        clubsSpellingsMap.put(ClubSpelling.CENTER, R.array.grammatical_case_centers);
        clubsSpellingsMap.put(ClubSpelling.SALON, R.array.grammatical_case_salons);
        clubsSpellingsMap.put(ClubSpelling.SCHOOL, R.array.grammatical_case_schools);
        map.put(R.array.grammatical_case_clubs, clubsSpellingsMap);
        map.put(R.array.grammatical_case_studios, clubsSpellingsMap);
        map.put(R.array.grammatical_case_centers, clubsSpellingsMap);
        map.put(R.array.grammatical_case_salons, clubsSpellingsMap);
        map.put(R.array.grammatical_case_schools, clubsSpellingsMap);

        Map<Integer, Integer> trainerSpellingsMap = new HashMap<>(15);
        trainerSpellingsMap.put(TrainerSpelling.INSTRUCTOR, R.array.grammatical_case_instructor);
        trainerSpellingsMap.put(TrainerSpelling.TRAINER, R.array.grammatical_case_trainer);
        // Constant names and array names need not match; TUTOR targets grammatical_case_teacher.
        // Adding a trainer code means adding it here and in trainersSpellingsMap.
        trainerSpellingsMap.put(TrainerSpelling.TUTOR, R.array.grammatical_case_teacher);
        trainerSpellingsMap.put(TrainerSpelling.STAFF, R.array.grammatical_case_employee);
        trainerSpellingsMap.put(TrainerSpelling.MASTER, R.array.grammatical_case_master);
        trainerSpellingsMap.put(TrainerSpelling.SPEAKER, R.array.grammatical_case_speaker);
        trainerSpellingsMap.put(TrainerSpelling.LECTURER, R.array.grammatical_case_lecturer);
        map.put(R.array.grammatical_case_instructor, trainerSpellingsMap);
        map.put(R.array.grammatical_case_trainer, trainerSpellingsMap);
        map.put(R.array.grammatical_case_teacher, trainerSpellingsMap);
        map.put(R.array.grammatical_case_employee, trainerSpellingsMap);
        map.put(R.array.grammatical_case_master, trainerSpellingsMap);
        map.put(R.array.grammatical_case_speaker, trainerSpellingsMap);
        map.put(R.array.grammatical_case_lecturer, trainerSpellingsMap);

        Map<Integer, Integer> trainersSpellingsMap = new HashMap<>(15);
        trainersSpellingsMap.put(TrainerSpelling.INSTRUCTOR, R.array.grammatical_case_instructors);
        trainersSpellingsMap.put(TrainerSpelling.TRAINER, R.array.grammatical_case_trainers);
        trainersSpellingsMap.put(TrainerSpelling.TUTOR, R.array.grammatical_case_teachers);
        trainersSpellingsMap.put(TrainerSpelling.STAFF, R.array.grammatical_case_employees);
        trainersSpellingsMap.put(TrainerSpelling.MASTER, R.array.grammatical_case_masters);
        trainersSpellingsMap.put(TrainerSpelling.SPEAKER, R.array.grammatical_case_speakers);
        trainersSpellingsMap.put(TrainerSpelling.LECTURER, R.array.grammatical_case_lecturers);
        map.put(R.array.grammatical_case_instructors, trainersSpellingsMap);
        map.put(R.array.grammatical_case_trainers, trainersSpellingsMap);
        map.put(R.array.grammatical_case_teachers, trainersSpellingsMap);
        map.put(R.array.grammatical_case_employees, trainersSpellingsMap);
        map.put(R.array.grammatical_case_masters, trainersSpellingsMap);
        map.put(R.array.grammatical_case_speakers, trainersSpellingsMap);
        map.put(R.array.grammatical_case_lecturers, trainersSpellingsMap);

        return map;
    }

    /**
     * Classifies each source array by the setting that selects its replacement. Both arrays of a
     * pair map to the same SpellingType, so singular and plural sources of one noun follow the
     * same setting.
     */
    private static Map<Integer, Integer> getSpellingTypesMap() {
        Map<Integer, Integer> map = new HashMap<>(70);

        map.put(R.array.grammatical_case_club, SpellingType.CLUB);
        map.put(R.array.grammatical_case_clubs, SpellingType.CLUB);
        map.put(R.array.grammatical_case_studio, SpellingType.CLUB);
        map.put(R.array.grammatical_case_studios, SpellingType.CLUB);
        map.put(R.array.grammatical_case_center, SpellingType.CLUB);
        map.put(R.array.grammatical_case_centers, SpellingType.CLUB);
        map.put(R.array.grammatical_case_salon, SpellingType.CLUB);
        map.put(R.array.grammatical_case_salons, SpellingType.CLUB);
        map.put(R.array.grammatical_case_school, SpellingType.CLUB);
        map.put(R.array.grammatical_case_schools, SpellingType.CLUB);

        map.put(R.array.grammatical_case_trainer, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_trainers, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_instructor, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_instructors, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_employee, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_employees, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_lecturer, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_lecturers, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_master, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_masters, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_teacher, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_teachers, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_speaker, SpellingType.TRAINER);
        map.put(R.array.grammatical_case_speakers, SpellingType.TRAINER);

        map.put(R.array.grammatical_case_class, SpellingType.CLASS);
        map.put(R.array.grammatical_case_classes, SpellingType.CLASS);
        map.put(R.array.grammatical_case_record, SpellingType.CLASS);
        map.put(R.array.grammatical_case_records, SpellingType.CLASS);
        map.put(R.array.grammatical_case_service, SpellingType.CLASS);
        map.put(R.array.grammatical_case_services, SpellingType.CLASS);
        map.put(R.array.grammatical_case_seminar, SpellingType.CLASS);
        map.put(R.array.grammatical_case_seminars, SpellingType.CLASS);
        map.put(R.array.grammatical_case_speech, SpellingType.CLASS);
        map.put(R.array.grammatical_case_speeches, SpellingType.CLASS);
        map.put(R.array.grammatical_case_lecture, SpellingType.CLASS);
        map.put(R.array.grammatical_case_lectures, SpellingType.CLASS);
        map.put(R.array.grammatical_case_training, SpellingType.CLASS);
        map.put(R.array.grammatical_case_trainings, SpellingType.CLASS);

        return map;
    }

    /**
     * Loads through Context.getString, then rewrites. The resId also serves as the key into
     * RESOURCE_SPELLINGS_MAP.
     */
    public static String getString(int resId) {
        return getString(getContext().getString(resId), resId);
    }

    /**
     * Formatting happens before the rewrite, so the search also runs over the inserted arguments
     * and can match inside them.
     */
    public static String getString(int resId, Object... formatArgs) {
        return getString(getContext().getString(resId, formatArgs), resId);
    }

    /**
     * The plural form is chosen by quantity first. Rules are looked up once with the plurals id,
     * not per quantity form.
     */
    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return getString(getContext().getResources().getQuantityString(resId, quantity, formatArgs), resId);
    }

    /**
     * Same as the overload above but without format arguments, so placeholders stay as written in
     * the resource.
     */
    public static String getQuantityString(int resId, int quantity) {
        return getString(getContext().getResources().getQuantityString(resId, quantity), resId);
    }

    /**
     * Rewrites only the element at index; an index outside the array throws from the array access.
     * The rules are keyed by the whole array's id, so all elements share them.
     */
    public static String getStringArray(int resId, int index) {
        return getString(getContext().getResources().getStringArray(resId)[index], resId);
    }

    /**
     * Rewrites each element in place with the array's own rules and returns that same array
     * object.
     */
    public static String[] getStringArray(int resId) {
        String[] array = getContext().getResources().getStringArray(resId);
        for (int i = 0; i < array.length; i++) {
            array[i] = getString(array[i], resId);
        }
        return array;
    }

    /**
     * Public so callers holding already-loaded text can apply a resource id's rules. Rules run in
     * list order, each taking the previous output, so a later rule sees earlier replacements.
     * Unknown ids and empty lists return the input unchanged, and a CaseItem of any other class
     * falls through both instanceof checks and is skipped.
     */
    public static String getString(String originalText, int resId) {
        List<CaseItem> caseItems = RESOURCE_SPELLINGS_MAP.get(resId);
        if (caseItems == null || caseItems.isEmpty()) {
            return originalText;
        }

        String resource = originalText;

        for (CaseItem caseItem : caseItems) {
            if (caseItem instanceof GrammaticalCaseItem) {
                resource = replace(resource, (GrammaticalCaseItem) caseItem);
            } else if (caseItem instanceof GenusCaseItem) {
                resource = replace(resource, (GenusCaseItem) caseItem);
            }
        }

        return resource;
    }

    /**
     * Resolves the target array for the current setting and leaves the text unchanged if there is
     * none. Example: with club spelling STUDIO, source grammatical_case_club and PRAEPOSITIONALIS,
     * getSpellingCode gives 2 and the target is grammatical_case_studio. Entry 5 of the club array
     * is then replaced by entry 5 of the studio array.
     */
    private static String replace(String originalText, GrammaticalCaseItem caseItem) {
        int destinationArrayId = getGrammaticalCaseIdDestination(caseItem.getResId());
        if (destinationArrayId == NOT_FOUND) {
            return originalText;
        }

        // Both arrays are read at the same case index, so source and target arrays must list their
        // forms in the same order.
        return replace(originalText,
                getStringGrammaticalCase(caseItem.getResId(), caseItem.getGrammaticalCase()),
                getStringGrammaticalCase(destinationArrayId, caseItem.getGrammaticalCase()));
    }

    /**
     * Two steps: the source array's SpellingType picks which setting to read, and that setting's
     * code picks the target inside the family map.
     */
    private static int getGrammaticalCaseIdDestination(int resId) {
        int spellingCode = getSpellingCode(resId);
        if (spellingCode == NOT_FOUND) {
            return NOT_FOUND;
        }
        return getGrammaticalCaseIdDestination(resId, spellingCode);
    }

    /**
     * Returns NOT_FOUND when the source is not a key, or when the code has no entry, such as a
     * settings code outside the defined constants.
     */
    private static int getGrammaticalCaseIdDestination(int resId, int spellingCode) {
        Map<Integer, Integer> map = GRAMMATICAL_CASE_ID_MAP.get(resId);

        if (map == null) {
            return NOT_FOUND;
        }

        Integer id = map.get(spellingCode);

        return id == null ? NOT_FOUND : id;
    }

    /**
     * The returned code is whatever the cached setting holds, unchecked. The caller rejects codes
     * that are missing from the family map.
     */
    private static int getSpellingCode(int resId) {

        Integer spellingType = SPELLING_TYPES_MAP.get(resId);

        if (spellingType == null) {
            return NOT_FOUND;
        }

        // Each branch reads the settings cache again, so no spelling code is kept between calls.
        switch (spellingType) {
            case SpellingType.CLUB:
                return getClubSpelling();
            case SpellingType.TRAINER:
                return getTrainerSpelling();
            case SpellingType.CLASS:
                return getClassSpelling();
            default:
                return NOT_FOUND;
        }
    }

    /**
     * Arrays used as grammatical sources or targets need at least six entries, in
     * getGrammaticalCaseIndex order; a shorter array throws on the index. The array is fetched
     * from resources on every call.
     */
    private static String getStringGrammaticalCase(int resId, @GrammaticalCase int grammaticalCase) {
        int index = getGrammaticalCaseIndex(grammaticalCase);
        String[] array = getContext().getResources().getStringArray(resId);
        return array[index];
    }

    /**
     * Maps the 1-based constants to 0-based array positions, e.g. ACCUSATIVUS 4 to index 3. Any
     * other value throws, which the items built in this class never trigger.
     */
    private static int getGrammaticalCaseIndex(@GrammaticalCase int grammaticalCase) {
        switch (grammaticalCase) {
            case GrammaticalCase.NOMINATIVUS:
                return 0;
            case GrammaticalCase.GENITIVUS:
                return 1;
            case GrammaticalCase.DATIVUS:
                return 2;
            case GrammaticalCase.ACCUSATIVUS:
                return 3;
            case GrammaticalCase.INSTRUMENTALIS:
                return 4;
            case GrammaticalCase.PRAEPOSITIONALIS:
                return 5;
            default:
                throw new IllegalArgumentException("not valid GrammaticalCase value");
        }
    }

    /**
     * Items from the rule table are never null; the check covers other calls. Genus swaps happen
     * inside one array whose entries are ordered HE, SHE, IT, WE_THEY, as getGenusCaseIndex
     * defines.
     */
    private static String replace(String originalText, GenusCaseItem caseItem) {
        if (caseItem == null) {
            return originalText;
        }

        // Genus of the noun currently chosen for the item's family, or NOT_FOUND when the setting
        // code is not one of the listed constants.
        int genusCase = getGenusCase(caseItem.getSpellingType());

        // Replace only when both genders are known and differ
        if (!(caseItem.getFromGenusCase() != NOT_FOUND && genusCase != NOT_FOUND
                && caseItem.fromGenusCase != genusCase)) {
            return originalText;
        }

        // getGenusCase yields only HE, SHE, IT or NOT_FOUND, and the items start from HE or IT. So
        // this path reads entries 0 to 2 and never index 3.
        String[] array = getContext().getResources().getStringArray(caseItem.getResId());
        int index1 = getGenusCaseIndex(caseItem.fromGenusCase);
        int index2 = getGenusCaseIndex(genusCase);

        if (index1 == index2) {
            return originalText;
        }

        // Example: class spelling RECORD gives SHE, so for an IT item index1 is 2 and index2 is 1,
        // and the IT form is swapped for the SHE form.
        return replace(originalText, array[index1], array[index2]);
    }

    /**
     * Dispatches on the family the item depends on. Unknown types give NOT_FOUND, which the caller
     * treats as no change.
     */
    @GenusCase
    private static int getGenusCase(@SpellingType int spellingType) {
        switch (spellingType) {
            case SpellingType.CLUB:
                return getClubGenusCase();
            case SpellingType.TRAINER:
                return getTrainerGenusCase();
            case SpellingType.CLASS:
                return getClassGenusCase();
            default:
                return NOT_FOUND;
        }
    }

    /**
     * Club codes split between HE and SHE. Unlisted codes give NOT_FOUND, so gendered words stay
     * as written.
     */
    @GenusCase
    private static int getClubGenusCase() {
        switch (getClubSpelling()) {
            case ClubSpelling.CLUB:
            case ClubSpelling.CENTER:
            case ClubSpelling.SALON:
                return GenusCase.HE;
            case ClubSpelling.STUDIO:
            case ClubSpelling.SCHOOL:
                return GenusCase.SHE;
            default:
                return NOT_FOUND;
        }
    }

    /**
     * All seven defined trainer codes give HE; only an unlisted code yields NOT_FOUND.
     */
    @GenusCase
    private static int getTrainerGenusCase() {
        switch (getTrainerSpelling()) {
            case TrainerSpelling.INSTRUCTOR:
            case TrainerSpelling.TRAINER:
            case TrainerSpelling.TUTOR:
            case TrainerSpelling.STAFF:
            case TrainerSpelling.MASTER:
            case TrainerSpelling.SPEAKER:
            case TrainerSpelling.LECTURER:
                return GenusCase.HE;
            default:
                return NOT_FOUND;
        }
    }

    /**
     * The default CLASS gives IT, matching the IT source of every class GenusCaseItem in the rule
     * table, so only non-default class codes change gendered words.
     */
    @GenusCase
    private static int getClassGenusCase() {
        switch (getClassSpelling()) {
            case ClassSpelling.CLASS:
                return GenusCase.IT;
            case ClassSpelling.RECORD:
            case ClassSpelling.SERVICE:
            case ClassSpelling.SPEECH:
            case ClassSpelling.LECTURE:
            case ClassSpelling.TRAINING:
                return GenusCase.SHE;
            case ClassSpelling.SEMINAR:
                return GenusCase.HE;
            default:
                return NOT_FOUND;
        }
    }

    /**
     * Position of each genus form in a genus_case array. UNKNOWN (-1) is not accepted, but both
     * callers' values are checked against NOT_FOUND first, so it never arrives here.
     */
    private static int getGenusCaseIndex(@GenusCase int genusCase) {
        switch (genusCase) {
            case GenusCase.HE:
                return 0;
            case GenusCase.SHE:
                return 1;
            case GenusCase.IT:
                return 2;
            case GenusCase.WE_THEY:
                return 3;
            default:
                throw new IllegalArgumentException("not valid GenusCase value");
        }
    }

    /**
     * Finds the first match regardless of letter case, so a capitalised word at a sentence start
     * still matches a lower-case array entry. A miss returns the text unchanged.
     */
    private static String replace(String originalText, String string, String replacement) {
        int startIndex = originalText.toLowerCase().indexOf(string.toLowerCase());
        if (startIndex == NOT_FOUND) {
            return originalText;
        }

        // Equal source and target short-circuit here, which is what makes default settings leave
        // every string as written.
        if (string.equals(replacement)) {
            return originalText;
        }

        // Takes the matched text with its original letter case, for use as the case pattern and as
        // the exact text to replace.
        String substr = originalText.substring(startIndex, startIndex + string.length());
        // Copies the matched text's case pattern onto the replacement, so a capitalised original
        // yields a capitalised replacement.
        replacement = makeEqualCharsCase(substr, replacement);
        // The first exact occurrence of substr is the one found above, because no earlier position
        // matched even when case was ignored.
        return originalText.replaceFirst(substr, replacement);
    }

    /**
     * Applies base's case at each character position; for example, base "AB" and text "cdE" give
     * "CDE". Positions past the end of base keep their own case, and null or empty input returns
     * text unchanged.
     */
    private static String makeEqualCharsCase(String base, String text) {
        if (base == null || base.isEmpty() || text == null || text.isEmpty()) {
            return text;
        }

        char[] chars = text.toCharArray();
        for (int i = 0; i < base.length() && i < text.length(); i++) {
            chars[i] = Character.isUpperCase(base.charAt(i)) ? Character.toUpperCase(text.charAt(i)) : Character.toLowerCase(text.charAt(i));
        }

        return new String(chars);
    }

    /**
     * Marker type; getString(String, int) dispatches on the concrete class with instanceof.
     */
    private interface CaseItem {
    }

    /**
     * Codes compared against the franchise trainer setting. They key trainerSpellingsMap and
     * trainersSpellingsMap and are switched on by getTrainerGenusCase.
     */
    public @interface TrainerSpelling {
        int INSTRUCTOR = 1;
        int TRAINER = 2;
        int TUTOR = 3;
        int STAFF = 4;
        int MASTER = 5;
        int SPEAKER = 6;
        int LECTURER = 7;
    }

    /**
     * Codes compared against the franchise club setting. They key both club family maps and are
     * switched on by getClubGenusCase.
     */
    public @interface ClubSpelling {
        int CLUB = 1;
        int STUDIO = 2;
        int CENTER = 3;
        int SALON = 4;
        int SCHOOL = 5;
    }

    /**
     * Codes compared against the franchise class setting. They key both class family maps and are
     * switched on by getClassGenusCase.
     */
    public @interface ClassSpelling {
        int CLASS = 1;
        int RECORD = 2;
        int SERVICE = 3;
        int SPEECH = 4;
        int LECTURE = 5;
        int SEMINAR = 6;
        int TRAINING = 7;
    }

    /**
     * 1-based case selectors that getGrammaticalCaseIndex turns into array positions 0 to 5.
     */
    private @interface GrammaticalCase {
        int NOMINATIVUS = 1;
        int GENITIVUS = 2;
        int DATIVUS = 3;
        int ACCUSATIVUS = 4;
        int INSTRUMENTALIS = 5;
        int PRAEPOSITIONALIS = 6;
    }

    /**
     * UNKNOWN shares the value -1 with NOT_FOUND, so the genus lookups' no-genus result matches
     * either name.
     */
    private @interface GenusCase {
        int UNKNOWN = -1;
        int HE = 1;
        int SHE = 2;
        int IT = 3;
        int WE_THEY = 4;
    }

    /**
     * Names which franchise setting a rule depends on. Used by SPELLING_TYPES_MAP and by
     * GenusCaseItem.
     */
    private @interface SpellingType {
        int CLUB = 1;
        int TRAINER = 2;
        int CLASS = 3;
    }

    /**
     * Rule that swaps one case form of the source array for the same-index form of the target
     * array chosen from the settings. Fields are set once in the constructor and only read
     * afterwards.
     */
    private static final class GrammaticalCaseItem implements CaseItem {
        private int resId;
        @GrammaticalCase
        private int grammaticalCase;

        public GrammaticalCaseItem(int resId, @GrammaticalCase int grammaticalCase) {
            this.resId = resId;
            this.grammaticalCase = grammaticalCase;
        }

        public int getResId() {
            return resId;
        }

        @GrammaticalCase
        public int getGrammaticalCase() {
            return grammaticalCase;
        }
    }

    /**
     * Rule that swaps the fromGenusCase entry of one genus array for the entry matching the
     * current genus of the noun chosen for spellingType's family.
     */
    private static final class GenusCaseItem implements CaseItem {
        private int resId;

        @GenusCase
        private int fromGenusCase;

        @SpellingType
        private int spellingType;

        public GenusCaseItem(int resId, @GenusCase int fromGenusCase, @SpellingType int spellingType) {
            this.resId = resId;
            this.fromGenusCase = fromGenusCase;
            this.spellingType = spellingType;
        }

        public int getResId() {
            return resId;
        }

        @GenusCase
        public int getFromGenusCase() {
            return fromGenusCase;
        }

        @SpellingType
        public int getSpellingType() {
            return spellingType;
        }
    }

}
