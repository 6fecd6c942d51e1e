/*
 * Declares survey frequency lookups (all of them, one by id, or the default one) along with saving
 * and flushing pending writes.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SurveyFrequency;

public interface SurveyFrequencyDao {
    public List<SurveyFrequency> getSurveyFrequencies();
    public SurveyFrequency getDefaultSurveyFrequency();
    public SurveyFrequency getSurveyFrequencyById(Integer surveyFrequencyId);
    public void save(SurveyFrequency surveyFrequency);
    public void flush();
}
