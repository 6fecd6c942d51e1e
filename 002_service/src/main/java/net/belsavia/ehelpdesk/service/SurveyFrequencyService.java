/*
 * Declares listing, lookup by boxed id, a no-argument default lookup, save and flush for
 * SurveyFrequency entities.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SurveyFrequency;

public interface SurveyFrequencyService {

    public List<SurveyFrequency> getSurveyFrequencies();

    public SurveyFrequency getDefaultSurveyFrequency();

    public SurveyFrequency getSurveyFrequencyById(Integer id);

    public void save(SurveyFrequency surveyFrequency);

    public void flush();
}
