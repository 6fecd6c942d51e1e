/*
 * Passes CustomSurvey persistence and lookups straight to a CustomSurveyDao that is injected
 * through its setter. Only delete adds behaviour: it logs integrity violations and then rethrows
 * them.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.dao.CustomSurveyDao;
import net.belsavia.ehelpdesk.domain.CustomSurvey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataIntegrityViolationException;

public class CustomSurveyServiceImpl implements CustomSurveyService {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Set through setCustomSurveyDao; every method dereferences it, so it must be injected before
     * the first call.
     */
    private CustomSurveyDao customSurveyDao;

    @Override
    public CustomSurvey save(CustomSurvey customSurvey) {
        // Returns whatever instance the DAO hands back, which callers should use from then on.
        return customSurveyDao.save(customSurvey);
    }

    public CustomSurvey update(CustomSurvey customSurvey) {
        return customSurveyDao.update(customSurvey);
    }

    public void delete(CustomSurvey customSurvey) {
        try {
            customSurveyDao.delete(customSurvey);
        } catch (DataIntegrityViolationException e) {
            log.info("Unable to delete custom survey due to integrity constraints", e);
            // Rethrown so the caller can report that the survey is still referenced elsewhere.
            throw e;
        }

    }

    @Override
    public CustomSurvey findById(Integer id) {
        return customSurveyDao.findById(id);
    }

    /**
     * Each finder returns the DAO's result unchanged, including null when nothing matches.
     */
    public CustomSurvey findByGroupId(Integer id) {
        return customSurveyDao.findByGroupId(id);
    }

    public CustomSurvey findByCategoryId(Integer id) {
        return customSurveyDao.findByCategoryId(id);
    }

    public CustomSurvey findByCategoryOptionId(Integer id) {
        return customSurveyDao.findByCategoryOptionId(id);
    }

    public void setCustomSurveyDao(CustomSurveyDao customSurveyDao) {
        this.customSurveyDao = customSurveyDao;
    }
}
